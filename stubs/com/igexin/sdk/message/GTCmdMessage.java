// Stand-in for the Getui push SDK (com.igexin.sdk.message), which can't be had here: the result of
// a command (tag, alias) sent to Getui's servers. No command is sent here, so none is delivered.
package com.igexin.sdk.message;

public class GTCmdMessage {
}
