/*
 * Mutable holder for one popup's settings: the popup area size, the close-button image URL and
 * size, the main image URL and size, and the link opened on tap. PopupDialogFragment fills it from
 * JSON and dismisses the popup when pullId is -1 or checkKey is empty.
 */
package pelletix.pelletix.pelletix.zgjioloc;

public class PopUpInfo {
    // ================ 弹窗配置参数 ================
    public int pullId; // 弹窗ID
    /**
     * Sent together with pullId in the show and click reports; it must be non-empty for the popup
     * to stay open.
     */
    public String checkKey;
    public float width; // 弹窗宽度
    public float height; // 弹窗高度
    // ================ 关闭按钮配置 ================
    public String closeIcon; // 关闭按钮图片URL
    public float closeIconWidth; // 关闭按钮宽度
    public float closeIconHeight; // 关闭按钮高度
    // ================ 主图配置 ================
    public String mainImg; // 主图（活动图片）URL
    public float mainImgWidth; // 主图宽度
    public float mainImgHeight; // 主图高度
    // ================ 跳转配置 ================
    public String url; // 主图点击跳转链接

    @Override
    public String toString() {
        return "PopUpInfo{" +
                "pullId=" + pullId +
                ", checkKey='" + checkKey + '\'' +
                ", width=" + width +
                ", height=" + height +
                ", closeIcon='" + closeIcon + '\'' +
                ", closeIconWidth=" + closeIconWidth +
                ", closeIconHeight=" + closeIconHeight +
                ", mainImg='" + mainImg + '\'' +
                ", mainImgWidth=" + mainImgWidth +
                ", mainImgHeight=" + mainImgHeight +
                ", url='" + url + '\'' +
                '}';
    }
}
