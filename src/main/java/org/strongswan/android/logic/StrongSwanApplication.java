/*
 * Sets up process-wide state for the app when its process starts. A static block registers a key
 * store provider and, below API 23, loads native libraries as soon as the class loads. onCreate
 * then starts analytics and a core component, opens the shared preference files, reads a token,
 * creates two empty country lists and an image loader, and picks the connection type. Other code
 * reaches this state through public static fields and getters, which hold null or defaults until
 * onCreate has run.
 */
package org.strongswan.android.logic;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;

import com.budiyev.android.imageloader.ImageLoader;
import com.cipher.Encrypt;
import com.github.shadowsocks.Core;
import com.yandex.metrica.YandexMetrica;
import com.yandex.metrica.YandexMetricaConfig;

import java.io.File;
import java.security.Security;
import java.util.ArrayList;
import java.util.List;

import kotlin.jvm.JvmClassMappingKt;

import prilanex.fast.unblock.secure.proxy.free.lion.vpn.Country;
import prilanex.fast.unblock.secure.proxy.free.lion.vpn.MainActivity;
import prilanex.fast.unblock.secure.proxy.free.lion.vpn.R;
import prilanex.fast.unblock.secure.proxy.free.lion.vpn.tools.countryUpdate;

import org.strongswan.android.security.LocalCertificateKeyStoreProvider;

public class StrongSwanApplication extends Application {
    /**
     * Both lists start empty in onCreate, and the getters hand out these same instances, so an
     * edit made through one caller is seen by every other.
     */
    public static List<Country> sListA;
    public static List<Country> sListB;
    public static String token;
    public static SharedPreferences adsNet;
    public static SharedPreferences AppsPrefs;
    public static SharedPreferences AppsDisablePrefs;
    public static SharedPreferences RoutePrefs;
    public static SharedPreferences ListPrefs;
    public static SharedPreferences ratePrefs;
    public static SharedPreferences gdprPrefs;
    public static SharedPreferences versionPrefs;
    public static SharedPreferences ConnType;
    public static ImageLoader mImageLoader;
    public static Context mContext;
    public static Country currentCountry;
    public static String currentType;
    /**
     * These are boxed Booleans that stay null until onCreate sets them to false, so unboxing them
     * earlier throws a NullPointerException.
     */
    public static Boolean connectState;
    public static Boolean connectCheckerResult;
    public static long connectionTime;

    public static String getnToken() {
        return token;
    }

    public static List<Country> getListB() {
        return sListB;
    }

    public static List<Country> getListA() {
        return sListA;
    }

    public static long getConnectionTime() {
        return connectionTime;
    }

    public static void setConnectionTime(long connectionTime) {
        StrongSwanApplication.connectionTime = connectionTime;
    }

    public static void setConnectState(Boolean connectState) {
        StrongSwanApplication.connectState = connectState;
    }

    public static Boolean getConnectState() {
        return connectState;
    }

    public static Context getContext() {
        return mContext;
    }

    public static void setCurrentType(String currentType) {
        StrongSwanApplication.currentType = currentType;
    }

    public static String getCurrentType() {
        return currentType;
    }
    /**
     * Each call builds a new countryUpdate and keeps nothing here, so any result has to be stored
     * by that class itself.
     */
    public static void UpdateList() {

        new countryUpdate().Update();

    }
    public static void randomServer() {

        new countryUpdate().selectRandomCountry();
    }

    public static void setCurrentCountry(Country country) {
        StrongSwanApplication.currentCountry = country;
    }

    public static Country getCurrentCountry() {
        return currentCountry;
    }

    public static ImageLoader getIL() {
        return mImageLoader;
    }

    static {
        // This runs when the class loads, before onCreate, so the provider is already registered
        // when the security API is first used. From API 23 up, the native libraries listed here
        // are not loaded by this block.
        Security.addProvider(new LocalCertificateKeyStoreProvider());
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            System.loadLibrary("strongswan");
            System.loadLibrary("tpmtss");
            System.loadLibrary("tncif");
            System.loadLibrary("tnccs");
            System.loadLibrary("imcv");
            System.loadLibrary("charon");
            System.loadLibrary("ipsec");
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // These two libraries load after super.onCreate and before the token is read further down.
        System.loadLibrary("JNIEncrypt");
        System.loadLibrary("androidbridge");

        YandexMetricaConfig config = YandexMetricaConfig.newConfigBuilder(getResources().getString(R.string.yandex_app_metrica)).build();
        YandexMetrica.activate(getApplicationContext(), config);
        YandexMetrica.enableActivityAutoTracking(this);
        Core.INSTANCE.init(this, JvmClassMappingKt.getKotlinClass(MainActivity.class));

        // Every preference file is opened in private mode and stored in a static field for shared
        // use.
        gdprPrefs = getSharedPreferences("GDPR_DATA",
                Context.MODE_PRIVATE);
        AppsPrefs = getSharedPreferences("APPS",
                Context.MODE_PRIVATE);
        RoutePrefs = getSharedPreferences("ROUTE",
                Context.MODE_PRIVATE);
        ConnType = getSharedPreferences("CONN_TYPE",
                Context.MODE_PRIVATE);
        ratePrefs = getSharedPreferences("RATE",
                Context.MODE_PRIVATE);
        versionPrefs = getSharedPreferences("VERSION",
                Context.MODE_PRIVATE);
        ListPrefs = getSharedPreferences("ServerList",
                Context.MODE_PRIVATE);
        AppsDisablePrefs = getSharedPreferences("APPS_DISABLED",
                Context.MODE_PRIVATE);
        adsNet = getSharedPreferences("ADS_NET",
                Context.MODE_PRIVATE);
        // This must come before the getContext() call at the cache directory step; if moved below
        // it, getContext() would still return null there.
        mContext = getApplicationContext();
        token = Encrypt.getTokenn(this);
        sListA = new ArrayList<Country>();
        sListB = new ArrayList<Country>();
        File cacheDir = getContext().getCacheDir();
        mImageLoader = ImageLoader.builder(getContext())
                .storageCache(cacheDir).memoryCache().build();
        // If neither flag is stored, type_b is saved as true and the type becomes "B". If both are
        // set, the type_b check runs last and wins, giving "B". Only type_a gives "A".
        if (!ConnType.getBoolean("type_a", false) && !ConnType.getBoolean("type_b", false)) {
            ConnType.edit().putBoolean("type_b", true).apply();
            currentType = "B";
        } else {
            if (ConnType.getBoolean("type_a", false)) {
                currentType = "A";
            }
            if (ConnType.getBoolean("type_b", false)) {
                currentType = "B";
            }
        }
        // These values are reset on each process start, so a fresh process always begins
        // disconnected with a connection time of zero.
        connectState = false;
        connectionTime = 0;
        connectCheckerResult = false;
    }
}
