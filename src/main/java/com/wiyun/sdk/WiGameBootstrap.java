/*
 * Bootstraps an SDK whose core, plugin, stats, support and other modules come from class loaders
 * built by ModuleLoader and are driven only by reflection through ReflectInvoker. initialize, or
 * boot when nothing is initialized yet, calls init. init stores the credentials, collects
 * @ExportedMethod methods and creates the loader, then prepareLoaders loads core first and uses
 * core's class loader as the parent for every other module. initModules replaces modules after an
 * update, calling deinit on the classes they replace. All state lives in shared static fields.
 */
package com.wiyun.sdk;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.wiyun.game.WiGameAchievementClient;
import com.wiyun.game.WiGameAllClient;
import com.wiyun.game.WiGameAppClient;
import com.wiyun.game.WiGameChallengeClient;
import com.wiyun.game.WiGameLeaderboardClient;
import com.wiyun.game.WiGameLoadSaveClient;
import com.wiyun.game.WiGameLoginClient;
import com.wiyun.game.WiGameLogoutClient;
import com.wiyun.game.WiGamePaymentCallback;
import com.wiyun.game.WiGameUserClient;
import com.wiyun.game.WiGameVirtualGoodsClient;
import com.wiyun.sdk.activity.CustomBorderlessDialog;
import com.wiyun.sdk.activity.CustomFullscreenActivity;
import com.wiyun.sdk.activity.CustomPortraitActivity;
import com.wiyun.sdk.activity.WiGameActivity;
import com.wiyun.sdk.util.StringUtils;

import java.io.File;
import java.lang.ref.WeakReference;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

public class WiGameBootstrap {
	public static Context appContext = null;
	public static String appKey = null;
	public static String appSecret = null;
	public static String appChannel = null;
	/**
	 * Set only by initialize; while it is false, each init call re-stores the credentials,
	 * re-registers methods and creates a new loader.
	 */
	private static boolean initialized = false;

	public static Class<?> coreClass = null;
	public static Class<?> pluginClass = null;
	public static Class<?> statsClass = null;
	public static Class<?> supportClass = null;
	/**
	 * Entry classes of modules other than core, plugin, stats and support, keyed by module name.
	 */
	public static HashMap<String, Class<?>> moduleClasses = new HashMap<String, Class<?>>();
	public static ModuleLoader loader = null;
	private static ClassLoader sdkClassLoader = null;

	/**
	 * Activity classes returned by modules' exchangeActivities, merged under a lock on this map.
	 */
	public static HashMap<String, Class<?>> exchangedActivities = new HashMap<String, Class<?>>();
	/**
	 * The SDK's own activity classes, passed to every exchangeActivities call; prepareLoaders
	 * fills it when it is empty.
	 */
	public static HashMap<String, Class<?>> activityMap = new HashMap<String, Class<?>>();

	public static HashMap<String, Method> annotatedMethods = new HashMap<String, Method>();

	/**
	 * The wrapper class and its four methods are looked up from core's class loader whenever core
	 * loads.
	 */
	public static Class<?> wrapperClass = null;
	public static Method setWrappedCallbackMethod = null;
	public static Method getWrappedCallbackMethod = null;
	public static Method setWrappedObjectMapMethod = null;
	public static Method setWrappedCallbackMapMethod = null;
	/**
	 * Held weakly, so the SDK does not keep a destroyed activity in memory.
	 */
	private static WeakReference<Activity> currentActivity = null;

	private static Class<?> loadSdkClass(String module, ClassLoader parentLoader) {
		return loadSdkClassOpt(module, parentLoader, false);
	}

	/**
	 * Gets the module's class loader under the given parent, then loads the entry class named in
	 * its module info. Returns null if there is no loader, no info, an empty class name, or no
	 * such class. update is passed on to loadModule.
	 */
	private static Class<?> loadSdkClassOpt(String module, ClassLoader parentLoader, boolean update) {
		ClassLoader sdkLoader = loader.loadModule(appContext, module, parentLoader, update);
		if (sdkLoader != null) {
			ModuleLoader.ModuleInfo info = loader.getModuleInfo(module);
			if (info != null && !TextUtils.isEmpty(info.class_name)) {
				try {
					return sdkLoader.loadClass(info.class_name);
				} catch (ClassNotFoundException e) {
					Log.d("WGYSK", "Class " + info.class_name + " not found in sdk");
				}
			}
		}
		return null;
	}

	public static void dispatchActivity(Activity activity) {
		ReflectInvoker.invoke(coreClass, "setActivity", activity);
	}

	/**
	 * Acts only when neither initialize nor any earlier init has run. It loads modules without
	 * update, using whatever credentials the static fields hold. It then calls bootinit on each
	 * loaded class in the order core, support, plugin, stats.
	 */
	public static void boot(Context context) {
		if (!initialized && appContext == null) {
			init(context, appKey, appSecret, appChannel, false);

			if (coreClass != null) {
				ReflectInvoker.invoke(coreClass, "bootinit", context);
			}

			if (supportClass != null) {
				ReflectInvoker.invoke(supportClass, "bootinit", context);
			}

			if (pluginClass != null) {
				ReflectInvoker.invoke(pluginClass, "bootinit", context);
			}

			if (statsClass != null) {
				ReflectInvoker.invoke(statsClass, "bootinit", context);
			}
		}
	}

	/**
	 * The normalized key is used only for this check; init receives appKey exactly as passed. A
	 * key that normalizes to empty stops initialization with a toast and changes no state.
	 */
	public static void initialize(Context context, String appKey, String appSecret, String appChannel) {

		String normalAppKey = StringUtils.normalize(appKey);

		if (TextUtils.isEmpty(normalAppKey)) {
			try {
				Toast.makeText(context, "您的appKey有问题，请检查你的应用配置是否正确。", Toast.LENGTH_LONG).show();
			} catch (Exception e) {
				Log.e("WGYSK", "初始化函数必须在UIThread里运行");
			}
			return;
		}

		if (context instanceof Activity) {
			currentActivity = new WeakReference<Activity>((Activity) context);
		}

		init(context, appKey, appSecret, appChannel, true);

		// Set after init, so init's first-time block also runs during this call.
		initialized = true;
	}

	private static void init(Context context, String appKey, String appSecret, String appChannel, boolean update) {
		// The application context is stored, so static state never holds a reference to an
		// Activity.
		appContext = context.getApplicationContext();

		if (!initialized) {
			WiGameBootstrap.appKey = appKey;
			WiGameBootstrap.appSecret = appSecret;
			WiGameBootstrap.appChannel = appChannel;
			registerAnnotatedMethods(annotatedMethods, WiGameAllClient.class);
			registerAnnotatedMethods(annotatedMethods, WiGameLoginClient.class);
			registerAnnotatedMethods(annotatedMethods, WiGameLogoutClient.class);
			registerAnnotatedMethods(annotatedMethods, WiGameAchievementClient.class);
			registerAnnotatedMethods(annotatedMethods, WiGameAppClient.class);
			registerAnnotatedMethods(annotatedMethods, WiGameChallengeClient.class);
			registerAnnotatedMethods(annotatedMethods, WiGameLeaderboardClient.class);
			registerAnnotatedMethods(annotatedMethods, WiGameLoadSaveClient.class);
			registerAnnotatedMethods(annotatedMethods, WiGamePaymentCallback.class);
			registerAnnotatedMethods(annotatedMethods, WiGameUserClient.class);
			registerAnnotatedMethods(annotatedMethods, WiGameVirtualGoodsClient.class);

			// A loader is created on each init that runs before initialize completes, so boot
			// followed by initialize builds two.
			loader = ModuleLoader.create(appContext);
			if (loader != null) {
				Log.d("WGYSK", "version=" + loader.version);
			}
		}

		prepareLoaders(context, update);

		if (SdkConfig.crackDetect) {
			final SharedPreferences prefs = context.getSharedPreferences(SdkPrefs.PREFS, Context.MODE_PRIVATE);

			// On the first run in this mode, clear the cached module files
			if (prefs.getBoolean("firstcrack", true)) {
				// The flag is committed before the files are deleted, so the cache is wiped at
				// most once in this mode, even if deletion stops partway.
				SharedPreferences.Editor edit = prefs.edit();
				edit.putBoolean("firstcrack", false);
				edit.commit();
				File fileCacheDir = context.getDir(ModuleLoader.CACHE_DIR, Context.MODE_PRIVATE);
				File[] securedFiles = fileCacheDir.listFiles();
				for (File file : securedFiles) {
					file.delete();
				}
			}
		} else {
			final SharedPreferences prefs = context.getSharedPreferences(SdkPrefs.PREFS, Context.MODE_PRIVATE);

			// With crackDetect off, a stored false flag is removed, so turning the mode back on
			// wipes the cache again.
			if (!prefs.getBoolean("firstcrack", true)) {
				SharedPreferences.Editor edit = prefs.edit();
				edit.remove("firstcrack");
				edit.commit();
			}
		}

		// Only initialize passes update as true, so boot never checks for updates.
		if (update) {
			checkUpdateIfDue();
		}
	}

	/**
	 * Reloads each module named in updatedModules with update set to true. Core goes first,
	 * because its class loader becomes the parent of the rest. If core's entry class is not found,
	 * the method returns before touching any other module. A later failure, such as a missing
	 * wrapper method, is only printed, and the other modules still load with the old coreClass.
	 */
	public static void initModules(Context context, Set<String> updatedModules) {
		// The loader is recreated, so loader.modules reflects the updated module set for the
		// removal checks below.
		loader = ModuleLoader.create(appContext);

		if (updatedModules.contains(ModuleLoader.CORE)) {
			sdkClassLoader = loader.loadModule(context, ModuleLoader.CORE, appContext.getClassLoader(), true);
			try {
				ModuleLoader.ModuleInfo info = loader.getModuleInfo(ModuleLoader.CORE);
				Class<?> cls = null;
				if (info.class_name != null) {
					cls = sdkClassLoader.loadClass(info.class_name);
				}
				if (cls == null) {
					return;
				}

				wrapperClass = sdkClassLoader.loadClass("com.wiyun.common.wrapper.WiGameCallbackWrapper");
				setWrappedCallbackMethod = wrapperClass.getMethod("setWrappedCallback", Object.class);
				getWrappedCallbackMethod = wrapperClass.getMethod("getWrappedCallback");
				setWrappedObjectMapMethod = wrapperClass.getMethod("setWrappedObjectMap", HashMap.class);
				setWrappedCallbackMapMethod = wrapperClass.getMethod("setWrappedCallbackMap", HashMap.class);

				coreClass = cls;
				ReflectInvoker.invoke(cls, "init", context, appKey, appSecret);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		if (updatedModules.contains(ModuleLoader.PLUGIN)) {
			Class<?> cls = loadSdkClassOpt(ModuleLoader.PLUGIN, sdkClassLoader, true);
			if (cls != null) {
				pluginClass = cls;

				HashMap<String, Class<?>> exchanged = (HashMap<String, Class<?>>) ReflectInvoker.invoke(pluginClass,
						"exchangeActivities", activityMap);
				if (exchanged != null) {
					synchronized (exchangedActivities) {
						exchangedActivities.putAll(exchanged);
					}
				}
				ReflectInvoker.invoke(pluginClass, "init", context, appKey, appSecret);
			}
		}

		if (updatedModules.contains(ModuleLoader.STATS)) {
			Class<?> cls = loadSdkClassOpt(ModuleLoader.STATS, sdkClassLoader, true);
			if (cls != null) {
				statsClass = cls;
				ReflectInvoker.invoke(statsClass, "init", context, appKey, appSecret, appChannel);
			}
		}

		if (updatedModules.contains(ModuleLoader.SUPPORT)) {
			// The previous support class gets deinit only after a replacement has loaded.
			Class<?> old = supportClass;
			supportClass = loadSdkClassOpt(ModuleLoader.SUPPORT, sdkClassLoader, true);
			if (supportClass != null) {
				if (old != null) {
					ReflectInvoker.invoke(old, "deinit");
				}

				ReflectInvoker.invoke(supportClass, "init", context);
			}
		} else {
			// Support is torn down when it is neither updated nor still listed by the loader.
			if (loader.modules.containsKey(ModuleLoader.SUPPORT) == false && supportClass != null) {
				ReflectInvoker.invoke(supportClass, "deinit");
				supportClass = null;
			}
		}

		// Keys are collected first because removing from moduleClasses while iterating its keySet
		// would throw ConcurrentModificationException.
		Set<String> toBeRemoved = new HashSet<String>();
		for (String key : moduleClasses.keySet()) {
			if (loader.modules.containsKey(key) == false) {
				ReflectInvoker.invoke(moduleClasses.get(key), "deinit");
				toBeRemoved.add(key);
			}
		}
		for (String key : toBeRemoved) {
			moduleClasses.remove(key);
		}

		for (String module : updatedModules) {
			// Names are compared ignoring case; any module not among the four named ones is
			// handled as a generic module in moduleClasses.
			if (!module.equalsIgnoreCase(ModuleLoader.CORE) && !module.equalsIgnoreCase(ModuleLoader.PLUGIN)
					&& !module.equalsIgnoreCase(ModuleLoader.STATS) && !module.equalsIgnoreCase(ModuleLoader.SUPPORT)) {
				Class<?> old = null;
				if (moduleClasses.containsKey(module)) {
					old = moduleClasses.get(module);
				}

				Class<?> cls = loadSdkClassOpt(module, sdkClassLoader, true);
				if (cls != null) {
					if (old != null) {
						ReflectInvoker.invoke(old, "deinit");
					}

					moduleClasses.put(module, cls);
					HashMap<String, Class<?>> exchanged = (HashMap<String, Class<?>>) ReflectInvoker.invoke(cls,
							"exchangeActivities", activityMap);
					if (exchanged != null) {
						synchronized (exchangedActivities) {
							exchangedActivities.putAll(exchanged);
						}
					}

					ReflectInvoker.invoke(cls, "init", context);
				}
			}
		}
	}

	/**
	 * Loads every module class that is not yet loaded. Core comes first, and its class loader
	 * parents support, stats, plugin and each other module the loader lists. With update set, it
	 * then calls init on each loaded class. If core cannot be loaded, the method returns before
	 * any other module.
	 */
	private static void prepareLoaders(Context context, boolean update) {
		if (activityMap == null || activityMap.size() == 0) {
			HashMap<String, Class<?>> map = new HashMap<String, Class<?>>();
			map.put("WiGameActivity", WiGameActivity.class);
			map.put("CustomBorderlessDialog", CustomBorderlessDialog.class);
			map.put("CustomFullscreenActivity", CustomFullscreenActivity.class);
			map.put("CustomPortraitActivity", CustomPortraitActivity.class);
			activityMap = map;
		}

		if (coreClass == null) {
			// This overload passes no update flag, so cached module versions are used.
			sdkClassLoader = loader.loadModule(context, ModuleLoader.CORE, appContext.getClassLoader());
			try {
				ModuleLoader.ModuleInfo info = loader.getModuleInfo(ModuleLoader.CORE);
				if (info.class_name != null) {
					coreClass = sdkClassLoader.loadClass(info.class_name);
				}

				// The wrapper lookup shares core's try block, so a missing wrapper is only
				// printed, and coreClass may already be set.
				wrapperClass = sdkClassLoader.loadClass("com.wiyun.common.wrapper.WiGameCallbackWrapper");
				setWrappedCallbackMethod = wrapperClass.getMethod("setWrappedCallback", Object.class);
				getWrappedCallbackMethod = wrapperClass.getMethod("getWrappedCallback");
				setWrappedObjectMapMethod = wrapperClass.getMethod("setWrappedObjectMap", HashMap.class);
				setWrappedCallbackMapMethod = wrapperClass.getMethod("setWrappedCallbackMap", HashMap.class);
			} catch (Exception e) {
				e.printStackTrace();
			}

			if (coreClass == null) {
				Log.i("WGYSK", "Initliaze WiGame fails.");
				return;
			}
		}

		if (loader.modules.containsKey(ModuleLoader.SUPPORT) && supportClass == null) {
			supportClass = loadSdkClass(ModuleLoader.SUPPORT, sdkClassLoader);
		}

		if (loader.modules.containsKey(ModuleLoader.STATS) && statsClass == null) {
			statsClass = loadSdkClass(ModuleLoader.STATS, sdkClassLoader);

			if (statsClass != null) {
				HashMap<String, Class<?>> exchanged = (HashMap<String, Class<?>>) ReflectInvoker.invoke(statsClass,
						"exchangeActivities", activityMap);
				if (exchanged != null) {
					synchronized (exchangedActivities) {
						exchangedActivities.putAll(exchanged);
					}
				}
			}
		}

		if (loader.modules.containsKey(ModuleLoader.PLUGIN) && pluginClass == null) {
			pluginClass = loadSdkClass(ModuleLoader.PLUGIN, sdkClassLoader);

			HashMap<String, Class<?>> exchanged = (HashMap<String, Class<?>>) ReflectInvoker.invoke(pluginClass,
					"exchangeActivities", activityMap);
			if (exchanged != null) {
				synchronized (exchangedActivities) {
					exchangedActivities.putAll(exchanged);
				}
			}
		}

		// Modules already present in moduleClasses are skipped, so repeated calls do not reload
		// them.
		for (String module : loader.modules.keySet()) {
			if (!module.equalsIgnoreCase(ModuleLoader.CORE) && !module.equalsIgnoreCase(ModuleLoader.PLUGIN)
					&& !module.equalsIgnoreCase(ModuleLoader.SUPPORT) && !module.equalsIgnoreCase(ModuleLoader.STATS)
					&& !moduleClasses.containsKey(module)) {
				Class<?> cls = loadSdkClass(module, sdkClassLoader);
				if (cls != null) {
					moduleClasses.put(module, cls);
					HashMap<String, Class<?>> exchanged = (HashMap<String, Class<?>>) ReflectInvoker.invoke(cls,
							"exchangeActivities", activityMap);
					if (exchanged != null) {
						synchronized (exchangedActivities) {
							exchangedActivities.putAll(exchanged);
						}
					}
				}
			}
		}

		if (update) {
			// The init arguments differ by module: core and plugin get key and secret, stats also
			// gets the channel, and support and generic modules get only the context.
			ReflectInvoker.invoke(coreClass, "init", context, appKey, appSecret);

			if (statsClass != null) {
				ReflectInvoker.invoke(statsClass, "init", context, appKey, appSecret, appChannel);
			}

			if (supportClass != null) {
				ReflectInvoker.invoke(supportClass, "init", context);
			}

			if (pluginClass != null) {
				ReflectInvoker.invoke(pluginClass, "init", context, appKey, appSecret);
			}

			for (String module : moduleClasses.keySet()) {
				ReflectInvoker.invoke(moduleClasses.get(module), "init", context);
			}
		}
	}

	private static void registerAnnotatedMethods(HashMap<String, Method> methodMap, Class<?> cls) {
		// getMethods includes inherited public methods, so annotations on superinterfaces are
		// registered too.
		Method[] methods = cls.getMethods();
		for (Method m : methods) {
			ExportedMethod em = m.getAnnotation(ExportedMethod.class);
			if (em != null) {
				methodMap.put(em.value(), m);
			}
		}
	}

	public static boolean isNetworkAvailable() {
		Boolean ret = (Boolean) ReflectInvoker.invoke(coreClass, "isNetworkAvailable", appContext);
		// A null result from the reflective call is reported as no network.
		return ret==null?false:ret.booleanValue();
	}

	public static Activity getCurrentActivity() {
		return currentActivity != null ? currentActivity.get() : null;
	}

	private static void checkUpdateIfDue() {
		final SharedPreferences prefs = appContext.getSharedPreferences(SdkPrefs.PREFS, Context.MODE_PRIVATE);
		long lastCheck = prefs.getLong("lastcheck", 0);
		// lastcheck defaults to 0, and any positive elapsed time passes this test, so checkUpdate
		// runs on each update-enabled init unless lastcheck is at or after the current time.
		if (System.currentTimeMillis() - lastCheck > 0) {
			SdkPrefs.checkUpdate();
		}
	}
}
