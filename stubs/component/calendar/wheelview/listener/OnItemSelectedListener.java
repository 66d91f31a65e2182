// Stand-in for Android-PickerView's wheel listener (com.contrarywind:wheelview, relocated copy).
package component.calendar.wheelview.listener;

public interface OnItemSelectedListener {
    void onItemSelected(int index);
}
