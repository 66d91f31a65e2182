// Stand-in for the Getui push SDK (com.igexin.sdk.message), which can't be had here: a
// notification the SDK showed, as its arrival and click callbacks get it (the app reads nothing
// of it).
package com.igexin.sdk.message;

public class GTNotificationMessage {
}
