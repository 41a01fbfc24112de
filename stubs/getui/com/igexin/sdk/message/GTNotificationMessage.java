// Stand-in for the Getui push SDK's GTNotificationMessage: the type of the notification callbacks;
// the stand-in never sends notification messages.
package com.igexin.sdk.message;

public class GTNotificationMessage {
}
