package service.weather;

/**
 * One float red packet: image (GIF or still), coin amount, is_get 1 when already claimed,
 * video_state 1 when the coin needs a reward video first.
 *
 * Written in Java so Kotlin callers can read is_get both as a property (item.is_get) and as a
 * call (item.is_get()); Gson fills the fields directly.
 */
public class FloatRedPackage {
    private String img = "";
    private int coin;
    private int is_get;
    private int video_state;

    public String getImg() {
        return img;
    }

    public int getCoin() {
        return coin;
    }

    public int is_get() {
        return is_get;
    }

    public int getVideo_state() {
        return video_state;
    }
}
