// Stand-in for Android-PickerView's ArrayWheelAdapter (com.contrarywind:wheelview, relocated copy):
// the items of a list; a position outside it gives "" as the library does.
package component.calendar.wheelview.adapter;

import java.util.List;

public class ArrayWheelAdapter<T> implements WheelAdapter<T> {
    private final List<T> items;

    public ArrayWheelAdapter(List<T> items) {
        this.items = items;
    }

    @Override
    public int getItemsCount() {
        return items.size();
    }

    @Override
    @SuppressWarnings("unchecked")
    public T getItem(int index) {
        return index >= 0 && index < items.size() ? items.get(index) : (T) "";
    }
}
