/*
 * Lazily builds one shared Config from the raw resource garronex_config, with the channel chosen
 * by the sdk_name meta-data in the manifest. The settings are then exposed as final fields read
 * through the inherited getString with defaults.
 */
package com.talnolor.shell;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import com.gardenia.util.BasicConfig;

public class Config extends BasicConfig {

	static private Config _config = null;
	static public Config instance() {

		// The first call creates the instance and later calls return the cached one.
		if (_config == null) {
			Context c = GameApplication.getContext();
			String sdkName = "";

			try {
				PackageManager packageManager = c.getPackageManager();
				ApplicationInfo appInfo = packageManager.getApplicationInfo(
						c.getPackageName(), PackageManager.GET_META_DATA);
				// Bundle.getString returns null when the value is stored as an integer, so the
				// getInt fallback turns it into text; with no sdk_name entry at all this yields
				// "0", not an empty string.
				sdkName = appInfo.metaData.getString("sdk_name");
				// sdk_name 也可能以整数形式存储
				if (sdkName == null) {
					sdkName = String.valueOf(appInfo.metaData
							.getInt("sdk_name"));
				}
			} catch (PackageManager.NameNotFoundException e) {
				// If the package lookup fails, sdkName keeps its empty starting value.
				e.printStackTrace();
			}

			 //請在AndroidManifest.xml中增加
			 // <meta-data android:name="sdk_name" android:value="[渠道名]"/>
			
			if (sdkName == null)
				sdkName = "";
			
			_config = new Config(c, "garronex_config", "raw", sdkName);

		}
		return _config;
	}

	/**
	 * Java runs the field initializers below only after this super call returns, so each getString
	 * reads the loaded configuration.
	 */
	public Config(Context context, String config_xml_file, String path,
			String qdName) {
		super(context, config_xml_file, path, qdName);
	}
	
	public Config(Context context, String config_xml_file, String path) {
		super(context, config_xml_file, path);
	}

	// 登录app自己的服务器处理地址
	public final String LoginSettingUrl = getString("LoginSettingUrl", "");
	// 地址
	public final String BridgeUrl = getString("AuthUrl", "");
	// 渠道key
	public final String QD_Key = getString("QD_Key", "");
	// 游戏key
	public final String Game_Key = getString("Game_Key", "");
	// 编码
	public final int QD_Code1 = Integer.parseInt(getString("QD_Code1", "0"));
	/**
	 * Integer.parseInt throws NumberFormatException on non-numeric text, which aborts construction
	 * of the whole Config.
	 */
	public final int QD_Code2 = Integer.parseInt(getString("QD_Code2", "0"));

	// 平台
	public final String Platform = getString("Platform", "");
	// 后缀
	public final String Suffix = getString("Suffix", "");
	// 渠道名
	public final String QD_Name = getString("QD_Name", "nuknow");

	// 支付处理的地址
	public final String CreateOrderUrl = getString("CreateOrderUrl", "");

	// 参数1
	public final String QD_Property1 = getString("QD_Property1", "");
	// 参数2
	public final String QD_Property2 = getString("QD_Property2", "");
	
	public final String QD_Property3 = getString("QD_Property3", "");


}
