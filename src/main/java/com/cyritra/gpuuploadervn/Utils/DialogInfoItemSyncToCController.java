/*
 * Lists the items of a sync-to-C job in a dialog. setJobData parses a JSON array string into
 * ItemInJobSyncToC objects and shows them in a list view with custom cells. ClickYes closes the
 * window.
 */
package com.cyritra.gpuuploadervn.Utils;

import com.cyritra.gpuuploadervn.Home.ItemInfoDetailSyncToCController;
import com.cyritra.gpuuploadervn.Model.ItemInJobSyncToC;

import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.fxml.FXML;
import javafx.scene.control.ListView;
import javafx.stage.Stage;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DialogInfoItemSyncToCController {
    @FXML
    private ListView listview;

    public void ClickYes() {
        Stage stage = (Stage) listview.getScene().getWindow();
        stage.close();
    }

    /**
     * For each array element it sets SourceFile with the username's home-directory share prefix
     * removed, and IsFolder as an int. A field that fails to parse is printed and left unset, but
     * the item is still added. With username "bob", a source under that share's bob folder becomes
     * "scenes\a.max"; replace removes every occurrence, not just a leading one.
     */
    public void setJobData(String jobData, String username) {
        ObservableList<ItemInJobSyncToC> itemObservableList = FXCollections.observableArrayList();
        JSONArray jsonArray = null;
        try {
            jsonArray = new JSONArray(jobData);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        for(int i = 0; i < jsonArray.length(); i++) {
            JSONObject explrObject = null;
            try {
                explrObject = jsonArray.getJSONObject(i);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            ItemInJobSyncToC obj = new ItemInJobSyncToC();
            try {
                obj.setSourceFile(explrObject.getString("SourceFile").replace("\\\\homedirsvr\\5.homedir$\\" + username + "\\", ""));
            } catch (JSONException e) {
                e.printStackTrace();
            }
            try {
                obj.setIsFolder(explrObject.getInt("IsFolder"));
            } catch (JSONException e) {
                e.printStackTrace();
            }
            itemObservableList.add(obj);
        }
        listview.setItems(itemObservableList);
        // Each cell is an ItemInfoDetailSyncToCController, which renders one item; refresh redraws
        // any cells already built.
        listview.setCellFactory(actionListView -> new ItemInfoDetailSyncToCController());
        listview.refresh();
    }
}
