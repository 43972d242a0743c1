package com.cyririo.template;

import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import com.facebook.soloader.SoLoader;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.util.ReflectionHelpers;

/**
 * The host's part under Robolectric (see robolectric.properties), then the app starts as it does
 * on a device: Fresco's SoLoader has no native library folder here, so it runs in test mode; the
 * SDK-sandbox flag is off, else an ActivityGroup cannot host activities on SDK 35; and the media
 * player, a device, learns the length of the WAV files it is given by fetching their header; and
 * bindService creates the service and connects it, as Android does (Robolectric alone does not).
 */
public class TestMyApplication extends MyApplication {

	private final Map<ComponentName, IBinder> boundServices = new HashMap<>();

	@Override
	public void onCreate() {
		SoLoader.setInTestMode();
		com.android.sdksandbox.flags.FakeFeatureFlagsImpl flags = new com.android.sdksandbox.flags.FakeFeatureFlagsImpl(
				new com.android.sdksandbox.flags.FeatureFlagsImpl());
		flags.setFlag(com.android.sdksandbox.flags.Flags.FLAG_SANDBOX_ACTIVITY_SDK_BASED_CONTEXT, false);
		org.robolectric.util.ReflectionHelpers.setStaticField(com.android.sdksandbox.flags.Flags.class, "FEATURE_FLAGS", flags);
		ShadowMediaPlayer.setMediaInfoProvider(source -> {
			String url = ReflectionHelpers.getField(source, "dataSource");
			try (InputStream in = new URL(url).openStream()) {
				byte[] header = new byte[44];
				new DataInputStream(in).readFully(header);
				return new ShadowMediaPlayer.MediaInfo((int) (1000L * littleEndian(header, 40) / littleEndian(header, 28)), 0);
			} catch (IOException e) {
				return null;
			}
		});
		super.onCreate();
	}

	@Override
	public boolean bindService(Intent intent, ServiceConnection connection, int flags) {
		ComponentName name = intent.getComponent();
		IBinder binder = boundServices.get(name);
		if (binder == null) {
			try {
				Service service = Robolectric.buildService(Class.forName(name.getClassName()).asSubclass(Service.class), intent)
						.create().get();
				binder = service.onBind(intent);
			} catch (ClassNotFoundException e) {
				return false;
			}
			boundServices.put(name, binder);
		}
		IBinder connected = binder;
		new Handler(Looper.getMainLooper()).post(() -> connection.onServiceConnected(name, connected));
		return true;
	}

	private static long littleEndian(byte[] bytes, int at) {
		return (bytes[at] & 0xff) | (bytes[at + 1] & 0xff) << 8 | (bytes[at + 2] & 0xff) << 16 | (long) (bytes[at + 3] & 0xff) << 24;
	}
}
