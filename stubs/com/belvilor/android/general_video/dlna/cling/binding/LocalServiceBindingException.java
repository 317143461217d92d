/*
 * Part of the UPnP stand-in: the files import a copy of an outside UPnP library (control point,
 * registry, device model, AV transport callbacks) that no registry serves. This small replacement
 * holds only the members the app calls. It searches no network: a TV is a stand-in renderer
 * (StandInRenderer) that the run adds to Registry.LAN.
 */
package com.belvilor.android.general_video.dlna.cling.binding;

public class LocalServiceBindingException extends Exception {
}
