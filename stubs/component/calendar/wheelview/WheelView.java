// Stand-in for Android-PickerView's WheelView (com.contrarywind:wheelview), which the app carries as a
// relocated copy and Maven Central doesn't serve: a column showing its adapter's item at the current
// position (with the label after it) between two neighbours on each side. A tap on a neighbour turns
// the wheel to it and reports the newly selected position; setCurrentItem reports nothing.
package component.calendar.wheelview;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;
import component.calendar.wheelview.adapter.WheelAdapter;
import component.calendar.wheelview.listener.OnItemSelectedListener;

public class WheelView extends LinearLayout {
    private static final int SIDE = 2;
    private final TextView[] rows = new TextView[SIDE * 2 + 1];
    private WheelAdapter adapter;
    private String label = "";
    private int currentItem;
    private OnItemSelectedListener listener;

    public WheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        for (int i = 0; i < rows.length; i++) {
            final int offset = i - SIDE;
            TextView row = new TextView(context);
            row.setGravity(Gravity.CENTER);
            row.setTextSize(offset == 0 ? 18 : 15);
            row.setTextColor(offset == 0 ? Color.rgb(0x33, 0x33, 0x33) : Color.rgb(0xAA, 0xAA, 0xAA));
            row.setPadding(0, 10, 0, 10);
            if (offset != 0) row.setOnClickListener(v -> turn(offset));
            rows[i] = row;
            addView(row, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        }
    }

    public WheelAdapter getAdapter() {
        return adapter;
    }

    /** Keeps the position, moved back onto the last item when the new list is shorter. */
    public void setAdapter(WheelAdapter adapter) {
        this.adapter = adapter;
        currentItem = Math.max(0, Math.min(currentItem, adapter.getItemsCount() - 1));
        show();
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
        show();
    }

    public int getCurrentItem() {
        return currentItem;
    }

    public void setCurrentItem(int currentItem) {
        this.currentItem = currentItem;
        show();
    }

    @Override
    public void setGravity(int gravity) {
        super.setGravity(gravity);
        for (TextView row : rows) {
            if (row != null) row.setGravity(gravity);
        }
    }

    public void setOnItemSelectedListener(OnItemSelectedListener listener) {
        this.listener = listener;
    }

    private void turn(int offset) {
        int target = currentItem + offset;
        if (adapter == null || target < 0 || target >= adapter.getItemsCount()) return;
        currentItem = target;
        show();
        if (listener != null) listener.onItemSelected(currentItem);
    }

    private void show() {
        for (int i = 0; i < rows.length; i++) {
            int index = currentItem + i - SIDE;
            boolean shown = adapter != null && index >= 0 && index < adapter.getItemsCount();
            rows[i].setText(shown ? adapter.getItem(index) + (i == SIDE ? label : "") : "");
        }
    }
}
