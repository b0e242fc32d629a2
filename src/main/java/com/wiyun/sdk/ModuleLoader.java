package com.wiyun.sdk;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import dalvik.system.DexClassLoader;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.HashMap;

/**
 * Loads the SDK's modules. The app ships an index of them as the asset wigame/modules.json
 * ({"version": …, "modules": [{"name", "class", "version"}]}) and each module's file as
 * wigame/NAME.jar; a module is loaded from its copy in the app dir CACHE_DIR, which is taken from
 * the shipped file when there is none or an update is asked for. The version of each copy in use
 * is kept in SdkPrefs.PREFS under "module.NAME".
 */
public class ModuleLoader {
	public static final String CORE = "core";
	public static final String PLUGIN = "plugin";
	public static final String STATS = "stats";
	public static final String SUPPORT = "support";
	public static final String CACHE_DIR = "wigame_modules";
	static final String INDEX = "wigame/modules.json";

	public static class ModuleInfo {
		public String name;
		public String class_name;
		public String version;
	}

	public String version;
	public HashMap<String, ModuleInfo> modules = new HashMap<String, ModuleInfo>();

	/** Reads the shipped index; null when there is none or it can't be read. */
	public static ModuleLoader create(Context context) {
		try {
			InputStream in = context.getAssets().open(INDEX);
			JSONObject index = new JSONObject(new String(read(in), "UTF-8"));
			ModuleLoader loader = new ModuleLoader();
			loader.version = index.optString("version");
			JSONArray list = index.getJSONArray("modules");
			for (int i = 0; i < list.length(); i++) {
				JSONObject jo = list.getJSONObject(i);
				ModuleInfo info = new ModuleInfo();
				info.name = jo.getString("name");
				info.class_name = jo.optString("class", null);
				info.version = jo.optString("version");
				loader.modules.put(info.name, info);
			}
			return loader;
		} catch (Exception e) {
			Log.d("WGYSK", "No module index: " + e);
			return null;
		}
	}

	public ModuleInfo getModuleInfo(String module) {
		return modules.get(module);
	}

	public ClassLoader loadModule(Context context, String module, ClassLoader parent) {
		return loadModule(context, module, parent, false);
	}

	/** A class loader over the module's cached copy; null for a module the index lacks. */
	public ClassLoader loadModule(Context context, String module, ClassLoader parent, boolean update) {
		ModuleInfo info = modules.get(module);
		if (info == null) {
			return null;
		}
		File copy = new File(context.getDir(CACHE_DIR, Context.MODE_PRIVATE), module + ".jar");
		if (update || !copy.exists()) {
			try {
				InputStream in = context.getAssets().open("wigame/" + module + ".jar");
				FileOutputStream out = new FileOutputStream(copy);
				out.write(read(in));
				out.close();
			} catch (Exception e) {
				Log.d("WGYSK", "Module " + module + " can't be copied: " + e);
				return null;
			}
			SharedPreferences prefs = context.getSharedPreferences(SdkPrefs.PREFS, Context.MODE_PRIVATE);
			prefs.edit().putString("module." + module, info.version).commit();
		}
		File optimized = context.getDir("wigame_dex", Context.MODE_PRIVATE);
		return new DexClassLoader(copy.getPath(), optimized.getPath(), null, parent);
	}

	private static byte[] read(InputStream in) throws java.io.IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		int len;
		while ((len = in.read(buffer)) != -1) {
			out.write(buffer, 0, len);
		}
		in.close();
		return out.toByteArray();
	}
}
