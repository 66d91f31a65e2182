// Stand-in for the item source of Android-PickerView's wheel (com.contrarywind:wheelview), carried by
// the app as a relocated copy that Maven Central doesn't serve.
package component.calendar.wheelview.adapter;

public interface WheelAdapter<T> {
    int getItemsCount();

    T getItem(int index);
}
