package net.norsara;

import android.content.Context;
import android.content.res.AssetManager;
import android.support.v4.util.ArrayMap;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class GreyPackageManager {

    public static class GreyPackage {

        private final String URL_PREFIX = "file:///android_asset/";
        String baseFolder;
        private ArrayMap<String,String> metaData = new ArrayMap<>(10);


        /**
         * Parses at once; if the JSON cannot be parsed the map stays empty and getPackageUID
         * returns null.
         */
        GreyPackage(String rawJson, String basePath) {
            baseFolder = basePath;
            initFromJSON(rawJson);
        }

        public Map<String, String> getMetaData() {
            return metaData;
        }

        public String getBaseFolder()
        {
            return this.baseFolder;
        }


        private void initFromJSON(String rawJSON) {
            try {
                JSONObject pkgMetadata = new JSONObject(rawJSON);
                Iterator<String> iter = pkgMetadata.keys();
                while (iter.hasNext()) {
                    String key = iter.next();
                    try {
                        String value = pkgMetadata.getString(key);
                        metaData.put(key, value);

                    } catch (JSONException e) {
                        // Entries that cannot be read are skipped.
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        public String getPackageUID() {

            return metaData.get("titleUID");
        }

        public String resolveFromBase(String fileName) {
            return baseFolder + File.separator + fileName;
        }

        public String resolveFromBaseURL(String fileName) {
            return URL_PREFIX + resolveFromBase(fileName);
        }

        public String resolveText(String fileName) {
            return baseFolder + File.separator + "Text" + File.separator + fileName;
        }

        public String resolveTextURL(String fileName) {
            return URL_PREFIX + resolveText(fileName);
        }

        public String resolveImage(String fileName) {
            return baseFolder + File.separator + "images" + File.separator + fileName;
        }

        public String resolveImageURL(String fileName) {
            return URL_PREFIX + resolveImage(fileName);
        }

        public String textFolder() {
            return baseFolder + File.separator + "Text";
        }

        public String textFolderURL() {
            return URL_PREFIX + textFolder();
        }

        public String imageFolder() {
            return baseFolder + File.separator + "images";
        }

        public String packageContentFile() {
            return resolveFromBase("packageContents.json");
        }

    }

    Context context;
    private ArrayMap<String,GreyPackage> packages = new ArrayMap<>(10);
    /**
     * Static, so every manager instance reads and writes the same current package.
     */
    private static String currentPackageUID;

    public GreyPackageManager(Context appContext) throws IOException
    {
        this.context = appContext;
        initialise();
    }

    private void initialise() throws IOException {
        AssetManager am = this.context.getAssets();
        String[] packageFolders = am.list("greyassets" + File.separator + "packages");
        for (String folder : packageFolders) {
            String baseFolder = "greyassets" + File.separator + "packages" + File.separator + folder;
            String metadataFile = baseFolder + File.separator + "packageMetadata.json";
            try {
                InputStream is = am.open(metadataFile);
                // The buffer is sized from available() and filled by a single read call.
                int size = is.available();
                // Read the entire asset into a local byte buffer.
                byte[] buffer = new byte[size];
                is.read(buffer);
                is.close();

                // Convert the buffer into a string.
                String json = new String(buffer,"UTF-8");
                GreyPackage discoveredPackage = new GreyPackage(json,baseFolder);
                // Malformed metadata leaves no titleUID, and that package is skipped too.
                if (discoveredPackage.getPackageUID() == null) {
                    continue;
                }
                // A later folder with the same titleUID replaces the earlier entry.
                this.packages.put(discoveredPackage.getPackageUID(), discoveredPackage);
                // Each loaded package becomes current in turn, so the last one in listing order
                // wins.
                currentPackageUID = discoveredPackage.getPackageUID();
            } catch (IOException ex) {

                // A missing or unreadable metadata file skips only this folder, and the scan goes
                // on.
                System.out.print("Metadata error");
                ex.printStackTrace();
            }
        }
    }

    public GreyPackage currentPackage()
    {
        // Null when no package loaded or when the UID was never registered.
        return this.packages.get(currentPackageUID);
    }

    public void setCurrentPackage(String packageUID)
    {
        // The UID is not checked against the loaded packages.
        currentPackageUID = packageUID;
    }
}
