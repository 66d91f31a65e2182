// Stand-in for Huawei's push kit (com.huawei.hms.push), which can't be had here: a data message
// as HMS hands it over (the app reads nothing of it).
package com.huawei.hms.push;

public class RemoteMessage {
}
