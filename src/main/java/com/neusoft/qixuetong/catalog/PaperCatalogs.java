/*
 * Stores and reads the cached catalog list as a JSON array string. saveDefaultCatalogList writes a
 * one-entry list whose catalogType is "2", and parseCatalogList turns such a string into
 * NewsCatalogData objects, keeping only type "2" entries, so the default entry survives parsing.
 */
package com.neusoft.qixuetong.catalog;

import com.obletec.bplusc.config.AppConfig;
import com.obletec.bplusc.database.form.NewsCatalogData;
import com.obletec.bplusc.util.Logger;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 将获取到的数组解析出来，得到栏目的名字和ID之类的
 */
public final class PaperCatalogs
{
    /**
     * Synchronized on the class, so concurrent calls do not interleave their writes to AppConfig.
     */
    public synchronized static void saveDefaultCatalogList()
    {
        Logger.debug("Chw", "setDefaultPaperCatalogList");
        JSONArray catalogCachedJSON = new JSONArray();
        try
        {
            JSONObject catalog = new JSONObject();
            catalog.put("timestamp", "0");
            catalog.put("catalogName", "");
            catalog.put("channelId", "7");
            catalog.put("catalogId", "default");
            catalog.put("catalogType", "2");
            catalogCachedJSON.put(catalog);
        }
        catch (JSONException e)
        {
            e.printStackTrace();
        }

        // 在本地保存栏目列表
        AppConfig.setPaperCatalogList(catalogCachedJSON.toString());
        AppConfig.commit();
    }
    
    public  static ArrayList parseCatalogList(String catalog){
        ArrayList newsCatalogList = new ArrayList();
        try
        {
            // Malformed JSON lands in the catch below and yields an empty list.
            JSONArray jsonArray = new JSONArray(catalog);
            for (int i = 0; i < jsonArray.length(); ++i)
            {
                JSONObject jsonObject = jsonArray.optJSONObject(i);
                NewsCatalogData newsCatalog = new NewsCatalogData();
                // getString throws JSONException when a key is missing; that ends the loop and the
                // entries parsed so far are returned.
                newsCatalog.catalogId = jsonObject.getString("catalogId");
                newsCatalog.catalogName = jsonObject.getString("catalogName");
                newsCatalog.catalogType=jsonObject.getString("catalogType");
                
                // 只保留类型为2的栏目
                if("2".equals(jsonObject.getString("catalogType")))
                {
                	newsCatalogList.add(newsCatalog);
                }
                
            }
        }
        catch (JSONException e)
        {
            e.printStackTrace();
        }
		return newsCatalogList;
    }
}
