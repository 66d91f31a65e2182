// Stand-in for the TuiA ad SDK (com.mediamain.android), which can't be had here.
package com.mediamain.android.view.bean;

/** A message from the ad's landing page; the stand-in's pages send none. */
public class MessageData {
}
