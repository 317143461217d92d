/*
 * Stand-in for the Getui push SDK (served by no registry): the result of a command sent to the SDK.
 */
package com.igexin.sdk.message;

public class GTCmdMessage {
}
