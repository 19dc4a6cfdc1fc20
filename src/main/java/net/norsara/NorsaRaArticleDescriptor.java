/*
 * Holds one article's display name, optional short name and content file name. It is Serializable
 * so it can travel in Intent extras and fragment argument bundles.
 */
package net.norsara;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class NorsaRaArticleDescriptor implements Serializable{

    private String articleShortName;
    private String articleName;
    private String articleURL;


    /**
     * Expects "name;url" or "name;url;short". For example, "Sepsis;sepsis.html;Sep" fills all
     * three fields; a string with no semicolon throws ArrayIndexOutOfBoundsException.
     */
    public NorsaRaArticleDescriptor(String pDelimitedString){

        String[] components = pDelimitedString.split(";");
        articleName = components[0];
        articleURL = components[1];

        if (components.length > 2){
            articleShortName = components[2];
        }
    }

    public NorsaRaArticleDescriptor(JSONObject article) throws JSONException {

        // title and filename are required, and getString throws JSONException if either is
        // missing; shortTitle is optional.
        articleName = article.getString("title");
        articleURL = article.getString("filename");
        if (article.has("shortTitle")){
            articleShortName = article.getString("shortTitle");
        }
    }

    public NorsaRaArticleDescriptor(String pArticleName, String pShortname, String pURL){
        articleName = pArticleName;
        articleShortName = pShortname;
        articleURL = pURL;
    }

    public String getArticleName() {
        return articleName;
    }

    /**
     * Falls back to the full name, so a descriptor made without a short name still gives a
     * back-stack title.
     */
    public String getArticleShortName() {

        if (articleShortName != null){
            return articleShortName;
        }
        else{
            return articleName;
        }

    }

    public String getArticleURL() {
        return articleURL;
    }



    public void setArticleName(String articleName) {
        this.articleName = articleName;
    }

    public void setArticleShortName(String pArticleShortName) {
        this.articleShortName = pArticleShortName;
    }

    public void setArticleURL(String articleURL) {
        this.articleURL = articleURL;
    }


}
