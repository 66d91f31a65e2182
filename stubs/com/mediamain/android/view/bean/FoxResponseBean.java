// Stand-in for the Tuia ad SDK (com.mediamain.android.view), which can't be had here.
package com.mediamain.android.view.bean;

/** The SDK's ad answer. */
public class FoxResponseBean {
    /** One custom-render ad, as FoxCustomerTm hands it over in JSON. */
    public static class DataBean {
        private String activityUrl;
        private String imageUrl;
        private String extTitle;
        private String extDesc;
        private Boolean downloadAd;

        public String getActivityUrl() { return activityUrl; }
        public String getImageUrl() { return imageUrl; }
        public String getExtTitle() { return extTitle; }
        public String getExtDesc() { return extDesc; }
        public Boolean getDownloadAd() { return downloadAd; }
    }
}
