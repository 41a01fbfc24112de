// Stand-in for the Getui push SDK's GTCmdMessage: the type of the command-result callback; the
// stand-in runs no commands.
package com.igexin.sdk.message;

public class GTCmdMessage {
}
