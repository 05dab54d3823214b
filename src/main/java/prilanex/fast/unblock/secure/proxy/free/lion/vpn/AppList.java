/*
 * Builds the per-app entries for an app selection list and keeps two SharedPreferences stores in
 * step with the installed apps. getInstalledApps lists user-installed packages other than this app
 * and marks each with the boolean stored under its package name in AppsPrefs; getEnabled narrows
 * that list to the marked entries. UpdateExcludedApps runs on a background thread and records in
 * AppsDisablePrefs the package names from the exclude.json asset, plus any installed package whose
 * name contains "torrent" or "torent". This code only adds entries to AppsDisablePrefs and never
 * removes or overwrites them.
 */
package prilanex.fast.unblock.secure.proxy.free.lion.vpn;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.strongswan.android.logic.StrongSwanApplication;

public class AppList {
    public Drawable icon;
    public String name;
    public String pkg;
    /**
     * The AppsPrefs flag read when the entry was built; it is not refreshed if the preference
     * changes later.
     */
    public Boolean status;


    // constructor
    public AppList(String name, Drawable icon, Boolean status, String pkg) {
        this.name = name;
        this.icon = icon;
        this.status = status;
        this.pkg = pkg;
    }

    public Drawable getIcon() {
        return icon;
    }

    public String getName() {
        return name;
    }

    public String getPkg() {
        return pkg;
    }

    public Boolean getStatus() {
        return status;
    }

    public static class UpdateExcludedAppsAsync extends AsyncTask<Void, Void, Boolean> {
        @Override
        public Boolean doInBackground(Void... voids) {
            return null;
        }
    }

    /**
     * Returns at once, because the scan runs on AsyncTask's shared serial executor and queues
     * behind any other work submitted there.
     */
    public static void UpdateExcludedApps() {
        AsyncTask.execute(new Runnable() {
            @Override
            public void run() {
                UpdateExcludedAppsTask();
            }
        });
    }

    /**
     * Reads an asset and queries the package manager, which is why UpdateExcludedApps runs it off
     * the main thread.
     */
    public static void UpdateExcludedAppsTask() {
        Log.d("UPD", "START START START");
        List<String> ExcludedApps = getExcludedApps();
        for (int i = 0; i < ExcludedApps.size(); i++) {
            // The contains check keeps any existing value for a key, and only new names get an
            // empty-string entry, so running the task again leaves earlier entries unchanged.
            if (!StrongSwanApplication.AppsDisablePrefs.contains(ExcludedApps.get(i))) {
                StrongSwanApplication.AppsDisablePrefs.edit().putString(ExcludedApps.get(i), "").apply();
            }
        }
        // Flags 0 requests only basic package info. Names are matched case-sensitively, so
        // "com.example.torrentapp" is added but a name containing only "Torrent" with a capital T
        // is not.
        List<PackageInfo> packages = StrongSwanApplication.getContext().getPackageManager().getInstalledPackages(0);
        for(int i=0; i < packages.size(); i++){
            PackageInfo p = packages.get(i);
            Log.d("PACKS", p.applicationInfo.packageName);
            if (p.applicationInfo.packageName.contains("torrent")) {
                Log.d("TORRENT", p.applicationInfo.packageName);
                if (!StrongSwanApplication.AppsDisablePrefs.contains(p.applicationInfo.packageName)) {
                    Log.d("NEW TOR", p.applicationInfo.packageName);
                    StrongSwanApplication.AppsDisablePrefs.edit().putString(p.applicationInfo.packageName, "").apply();
                }
            }
            // A separate test catches the spelling with one r. A name that matches both tests is
            // written only once, because by the second test its key already exists.
            if (p.applicationInfo.packageName.contains("torent")) {
                if (!StrongSwanApplication.AppsDisablePrefs.contains(p.applicationInfo.packageName)) {
                    StrongSwanApplication.AppsDisablePrefs.edit().putString(p.applicationInfo.packageName, "").apply();
                }
            }
        }
    }


    public static List<AppList> getInstalledApps() {
        /*
        Функция отдает список объектов AppList для списка приложений
         */
        List<AppList> myPackages = new ArrayList<>();
        List<PackageInfo> packages = StrongSwanApplication.getContext().getPackageManager().getInstalledPackages(0);
        for(int i=0; i < packages.size(); i++){
            PackageInfo p = packages.get(i);

            // Skips this app's own package and anything isSystemPackage reports as system, so
            // Chrome and YouTube stay in the list even when preinstalled.
            if (!p.applicationInfo.packageName.equals(StrongSwanApplication.getContext().getPackageName()) && !isSystemPackage(p)) {
                String label = p.applicationInfo.loadLabel(StrongSwanApplication.getContext().getPackageManager()).toString();
                Drawable icon = p.applicationInfo.loadIcon(StrongSwanApplication.getContext().getPackageManager());
                String pkg = p.applicationInfo.packageName;

                Log.d(label, String.valueOf(StrongSwanApplication.AppsPrefs.getBoolean(label, false)));

                // Status is read by package name and defaults to false for apps that have never
                // been toggled.
                AppList a = new AppList(label, icon, StrongSwanApplication.AppsPrefs.getBoolean(pkg, false), pkg);
                myPackages.add(a);
            }
        }
        return myPackages; //загрузка приложений пользователя
    }

    public static boolean isSystemPackage(PackageInfo pkgInfo) {
        // These two packages count as non-system even when preinstalled, so they remain
        // selectable.
        if (Arrays.asList("com.android.chrome","com.google.android.youtube").contains(pkgInfo.applicationInfo.packageName)) return false;
        // Otherwise the FLAG_SYSTEM bit decides: if it is set in flags, the package counts as
        // system.
        return (pkgInfo.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 0;
    }

    /**
     * Reads each flag from AppsPrefs again instead of using status, and returns fresh copies of
     * the matching entries; an empty result means no app is marked.
     */
    public static List<AppList> getEnabled() {
        List<AppList> myPackages = getInstalledApps();
        List<AppList> needPackages = new ArrayList<>();
        for (int i=0; i < myPackages.size(); i++) {
            String pkg = myPackages.get(i).getPkg();
            Boolean needFlag = StrongSwanApplication.AppsPrefs.getBoolean(pkg, false);
            if (needFlag) {
                AppList a = new AppList(myPackages.get(i).getName(), myPackages.get(i).getIcon(), myPackages.get(i).getStatus(), myPackages.get(i).getPkg());
                needPackages.add(a);
            }
        }
        return needPackages;

    }

    /**
     * A missing asset comes back as "[]", and malformed JSON fails in the JSONArray constructor
     * before anything is added, so both cases end in an empty list.
     */
    public static List<String> getExcludedApps() {
        List<String> apps = new ArrayList<>();
        try {
            JSONArray arr = new JSONArray(loadExcludeFromAsset());
            for(int i=0; i < arr.length(); i++) {
                apps.add((String) arr.get(i));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return apps;
    }

    public static String loadExcludeFromAsset() {
        String json;
        try {
            InputStream is = StrongSwanApplication.getContext().getAssets().open("exclude.json");
            // The whole file is read in one call into a buffer sized by available(), then decoded
            // as UTF-8.
            int size = is.available();
            byte[] buffer = new byte[size];
            is.read(buffer);
            is.close();
            json = new String(buffer, "UTF-8");
            return json;
        } catch (IOException ex) {
            ex.printStackTrace();
            return "[]";
        }
    }

}
