package unnamed;

/**
 * 功能开关: which optional parts of the app this version turns on. This version has its IM
 * (im/*, the chat entries of the user pages), so it is on.
 */
public class FeatureUtil {

	public static boolean isImEnabled() {
		return true;
	}
}
