/*
 * Headless fragment that launches an external picker activity and relays its result to Unity.
 * FileProviderUtils.Launch creates it, stores the action and optional component through
 * SetInTentInfo, and adds it. onCreate then starts the activity. onActivityResult sends the Unity
 * object FileProviderObject either a JSON array of chosen URIs or a failure message, and the
 * fragment then removes itself.
 */
package com.netease.tc.FileProvider;

import android.app.Fragment;
import android.content.ClipData;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import com.unity3d.player.UnityPlayer;

import org.json.JSONArray;

public class FileProviderFragment extends Fragment {
    private String m_IntentName;
    private String m_PackageName;
    private String m_ClassName;

    public static final String TAG = "FileProviderFragment";

    public FileProviderFragment(){
        super();
    }

    public void SetInTentInfo(String intentName, String packageName, String className){
        m_IntentName = intentName;
        m_PackageName = packageName;
        m_ClassName = className;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        try {
            if(data == null){
                UnityPlayer.UnitySendMessage("FileProviderObject","GetDataFromCloudListFailed", "null");
            }else{
                JSONArray uriPathArray = new JSONArray();
                ClipData cp = data.getClipData();
                // Only ClipData items are collected, so a result that carries no ClipData still
                // reports success, with the empty array "[]".
                if (cp != null && cp.getItemCount() > 0) {
                    //遍历所选文件
                    for (int i = 0; i < cp.getItemCount(); i++) {
                        ClipData.Item item = cp.getItemAt(i);
                        //获得文件选择后该文件所在的位置
                        Uri uriPath = item.getUri();
                        uriPathArray.put(uriPath.toString());
                    }
                }
                UnityPlayer.UnitySendMessage("FileProviderObject","GetDataFromCloudListSuccess", uriPathArray.toString());
            }

        } catch (Exception e) {
            UnityPlayer.UnitySendMessage("FileProviderObject","GetDataFromCloudListFailed", "null");
        }

        // This runs after both the success path and the failure path, so every delivered result
        // detaches the fragment.
        getFragmentManager().beginTransaction().remove(this).commit();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Reads the stored action and target, so SetInTentInfo must be called before the fragment
        // is added.
        Intent intent = new Intent(m_IntentName);
        // An explicit component is set only when both package and class are non-empty; otherwise
        // the action alone selects the activity.
        if (!TextUtils.isEmpty(m_PackageName) && !TextUtils.isEmpty(m_ClassName)) {
            intent.setClassName(m_PackageName, m_ClassName);
        }
        try {
            // If starting fails, for example because no activity matches the intent, Unity
            // receives the failure message at once and no result will follow.
            startActivityForResult(intent, 0);
        } catch (Exception e) {
            UnityPlayer.UnitySendMessage("FileProviderObject","GetDataFromCloudListFailed", "null");
        }
    }


}
