// Stand-in for the Tuia ad SDK (com.mediamain.android.view), which can't be had here.
package com.mediamain.android.view.bean;

/**
 * A message the SDK's ad page sends to the app (FoxListener.onAdMessage). The stand-in opens no
 * ad page, so none is ever sent.
 */
public class MessageData {
}
