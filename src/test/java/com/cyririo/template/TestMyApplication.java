package com.cyririo.template;

import com.facebook.soloader.SoLoader;

/**
 * The host's part under Robolectric (see robolectric.properties): Fresco's SoLoader has no native
 * library folder here, so it runs in test mode; and the SDK-sandbox flag is off, else an
 * ActivityGroup cannot host activities on SDK 35. Then the app starts as it does on a device.
 */
public class TestMyApplication extends MyApplication {
	@Override
	public void onCreate() {
		SoLoader.setInTestMode();
		com.android.sdksandbox.flags.FakeFeatureFlagsImpl flags = new com.android.sdksandbox.flags.FakeFeatureFlagsImpl(
				new com.android.sdksandbox.flags.FeatureFlagsImpl());
		flags.setFlag(com.android.sdksandbox.flags.Flags.FLAG_SANDBOX_ACTIVITY_SDK_BASED_CONTEXT, false);
		org.robolectric.util.ReflectionHelpers.setStaticField(com.android.sdksandbox.flags.Flags.class, "FEATURE_FLAGS", flags);
		super.onCreate();
	}
}
