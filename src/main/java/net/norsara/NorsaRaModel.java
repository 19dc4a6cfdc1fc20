/*
 * Loads the article index from a JSON asset into sections of article descriptors. It also builds a
 * map from each article's file name to its lower-case, tag-stripped text, which is used for
 * full-text search. initialiseFromAsset must run first: it stores the Context that
 * imageTitleForUrl needs later, fills the sections, then fills the search map. That map comes from
 * a serialized file in app storage, else from a prebuilt JSON asset named from package metadata,
 * else from stripping each article's HTML. Searches and URL lookups scan every section in turn.
 */
package net.norsara;

import android.content.Context;
import android.text.Html;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NorsaRaModel {

    public class NorsaRaSection{

        private String sectionName;
        private ArrayList<NorsaRaArticleDescriptor> articles = new ArrayList<NorsaRaArticleDescriptor>();

        public List<NorsaRaArticleDescriptor> getArticles() {
            return articles;
        }

        public NorsaRaSection(String pSectionName){

            sectionName = pSectionName;
        }

        public void addArticle(NorsaRaArticleDescriptor pArticle){

            articles.add(pArticle);
        }



        public int articleCount(){

            return articles.size();
        }

        public NorsaRaArticleDescriptor getArticleAtIndex(int i){
            return articles.get(i);
        }


        public String getSectionName() {
            return sectionName;
        }
    }

    private Context theContext = null;
    /**
     * Keys are article file names exactly as returned by getArticleURL; values are already
     * lower-cased. The whole map is replaced when the stored cache is read.
     */
    private HashMap<String, String> flatCache = new HashMap<String,String>(71);
    /**
     * Kept in JSON order; initialiseFromAsset only appends, so calling it twice adds a second copy
     * of every section.
     */
    ArrayList<NorsaRaSection> greySections = new ArrayList<NorsaRaSection>();

    public int sectionCount() {
        return greySections.size();
    }

    public  NorsaRaSection sectionAtIndex(int i) {
        return greySections.get(i);
    }

    public String loadJSONFromAsset(Context context, String jsonFileName) {
        String json = null;
        try {

            // On any IOException, callers get null instead of text.
            InputStream is = context.getAssets().open(jsonFileName);

            json = readFully(is,"utf-8");
            is.close();

        } catch (IOException ex) {
            ex.printStackTrace();
            return null;
        }

        return json;
    }

    public List<NorsaRaArticleDescriptor> searchForText(String pTerm, boolean pAlsoInText){
        // A HashSet keeps a descriptor found twice from being returned twice. It compares by
        // identity, because the descriptor does not override equals, and the result order is
        // unspecified.
        Set<NorsaRaArticleDescriptor> searchResults = new HashSet<NorsaRaArticleDescriptor>();

        for (NorsaRaSection gbs: greySections){

            for(NorsaRaArticleDescriptor art : gbs.getArticles()){

                // A title match, case-insensitive, is enough; the body text is checked only when
                // the title misses and pAlsoInText is true.
                if (art.getArticleName().toLowerCase().contains(pTerm.toLowerCase())){
                    searchResults.add(art);
                }
                else if (pAlsoInText){
                    String flatTextLowerCase = flatCache.get(art.getArticleURL());
                    // Only the term needs lower-casing, because cached text is stored lower-case.
                    // An article with no cache entry can match only by title.
                    if (flatTextLowerCase != null && flatTextLowerCase.contains(pTerm.toLowerCase())){
                        searchResults.add(art);
                    }
                }
            }
        }
        return new ArrayList<NorsaRaArticleDescriptor>(searchResults);

    }



    public  void initialiseFromAsset(Context context,String jsonFilename){

        theContext = context;
        String rawJSON = loadJSONFromAsset(context,jsonFilename);
        try {
            // Expects an array of objects with "sectiontitle" and "articles". A JSONException
            // stops parsing at that point, but sections already added stay and the search cache is
            // still built.
            JSONArray sections = new JSONArray(rawJSON);
            for(int i=0;i < sections.length(); i++) {
                JSONObject obj = sections.getJSONObject(i);

                String title = (String) obj.get("sectiontitle");
                JSONArray articles = obj.getJSONArray("articles");

                NorsaRaSection section = new NorsaRaSection(title);

                for(int ii =0; ii < articles.length(); ii++){

                    JSONObject jsonarticle = articles.getJSONObject(ii);

                    NorsaRaArticleDescriptor article = new NorsaRaArticleDescriptor(jsonarticle);
                    section.addArticle(article);
                }
                greySections.add(section);

            }
        }
        catch (JSONException e) {
            e.printStackTrace();
        }

        // Must come after the sections are filled, because the stripping fallback walks every
        // listed article.
        SetupSearchCache(context);

    }

    private String rawHTMLForFile(String aFile){
        return  "";
    }

    private byte[] readFully(InputStream inputStream) throws IOException {
        // this dynamically extends to take the bytes you read
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();

        // this is storage overwritten on each iteration with bytes
        int bufferSize = 1024;
        byte[] buffer = new byte[bufferSize];

        // we need to know how may bytes were read to write them to the byteBuffer
        int len = 0;
        // read returns -1 at end of stream; each pass copies only the len bytes actually read.
        while ((len = inputStream.read(buffer)) != -1) {
            byteArrayOutputStream.write(buffer, 0, len);
        }

        // and then we can return your byte array.
        return byteArrayOutputStream.toByteArray();
    }

    public String readFully(InputStream inputStream, String encoding) throws IOException {
        // The stream is decoded only after it is fully read, so multibyte characters are never
        // split across buffer boundaries.
        return new String(readFully(inputStream), encoding);
    }


    private void SetupSearchCache(Context context){

        // stash tags stripped text for use later
        // use Serializable to store it to re-load it quicker next time
        String SEARCH_CACHE_NAME = "search6.cache";
        FileInputStream filein = null;
        try {
            // The fastest path: a map written by an earlier run is read back, and the return skips
            // the rebuild and the rewrite below.
            filein = context.openFileInput(SEARCH_CACHE_NAME);
            ObjectInputStream in = new ObjectInputStream(filein);
            flatCache = (HashMap<String, String>) in.readObject();
            in.close();
            return;
        } catch (Exception x) {
            // Any failure, such as a missing file on first run, falls through to rebuilding the
            // map.
            x.printStackTrace();
        }
        finally {
            if (filein != null) {
                try {
                    filein.close();
                } catch (Exception x) {
                }
            }
        }

        Map<String, String> metaData = GreySingleton.getInstance().getPackageManager().currentPackage().getMetaData();
        // For example, titleUID "T1", edition "2" and version "1.4" give "T1_2_1-4.cache"; the
        // metadata must contain a version.
        String cacheFileName = metaData.get("titleUID") + "_" + metaData.get("edition") + "_" + metaData.get("version").replace(".","-") + ".cache";
        String rawJSON = this.loadJSONFromAsset(context, GreySingleton.getInstance().getPackageManager().currentPackage().resolveFromBase(cacheFileName));
        if (rawJSON != null){
            try {
                JSONObject jDict = new JSONObject(rawJSON);
                Iterator<String> iter = jDict.keys();

                while (iter.hasNext()){
                    String key = iter.next();
                    // Every value must be a JSON string; a JSONException midway leaves the entries
                    // already added in place.
                    String value = (String)jDict.get(key);
                    flatCache.put(key,value);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        else {
            // no prebuilt cache - strip the tags from every article's html
            for (NorsaRaSection gbs : greySections) {
                for (NorsaRaArticleDescriptor art : gbs.getArticles()) {

                    try {
                        String pathToArticle = GreySingleton.getInstance().getPackageManager().currentPackage().resolveText(art.getArticleURL());

                        InputStream is = context.getAssets().open(pathToArticle);

                        // Html.fromHtml drops the tags, and the text is lower-cased once here. An
                        // article that fails to open or read gets no entry.
                        String strippedTags = Html.fromHtml(readFully(is, "utf-8")).toString().toLowerCase();
                        is.close();
                        flatCache.put(art.getArticleURL(), strippedTags);
                    } catch (Exception x) {
                        x.printStackTrace();
                    }
                }
            }
        }

        // save objects
        FileOutputStream fileout = null;
        try {
            // Whatever map was built, even a partial one, is saved, so later starts take the
            // early-return path.
            fileout = context.openFileOutput(SEARCH_CACHE_NAME, Context.MODE_PRIVATE);
            ObjectOutputStream out = new ObjectOutputStream(fileout);
            out.writeObject(flatCache);
            out.flush();
            out.close();
        } catch (Exception x) {
            x.printStackTrace();
        }
        finally {
            if (fileout != null) {
                try {
                    fileout.close();
                } catch (Exception x) {
                }
            }
        }
    }

    public NorsaRaArticleDescriptor articleDescriptorForURL(String pURL) {
        for (NorsaRaSection gbs : greySections) {
            for (NorsaRaArticleDescriptor art : gbs.getArticles()) {
                // Exact, case-sensitive match; the first hit in section order wins, and null means
                // no listed article has that file name.
                if (pURL.equals(art.getArticleURL())){
                    return art;
                }
            }
        }
        return null;
    }



    public String getFileNameFromUrl(URL url) {
        String urlString = url.getFile();

        // Keeps only the last path segment, cutting anything after "?" or "#".
        return urlString.substring(urlString.lastIndexOf('/') + 1).split("\\?")[0].split("#")[0];
    }

    public String imageTitleForUrl(String url) {
        String pathToDiagramsDefFile = GreySingleton.getInstance().getPackageManager().currentPackage().resolveFromBase("DiagramsMap.json");
        // The diagram map is re-read and parsed on every call, using theContext, so
        // initialiseFromAsset must already have run.
        String rawJSON = loadJSONFromAsset(theContext, pathToDiagramsDefFile);
        try {
            JSONArray sections = new JSONArray(rawJSON);
            for(int i=0;i < sections.length(); i++) {
                JSONObject obj = sections.getJSONObject(i);
                String filename = (String) obj.get("filename");
                // Case-insensitive substring match, where the first entry wins; for example, an
                // entry "heart.svg" matches the url "Heart.SVG".
                if (url.toLowerCase().contains(filename.toLowerCase())){

                    // A missing title makes get throw JSONException, which the catch below turns
                    // into "Diagram".
                    String s = (String) obj.get("title");
                    if (s != null) {
                        return s;
                    } else {
                        return "Diagram";
                    }
                }
            }
        }
        catch (JSONException e) {
            e.printStackTrace();
            return "Diagram";
        }
        // Returned when no entry's filename appears in the url.
        return "Diagram";
    }
}
