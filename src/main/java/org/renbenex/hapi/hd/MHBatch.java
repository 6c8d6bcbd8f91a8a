package org.renbenex.hapi.hd;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

import org.renbenex.hapi.MHHapiException;
import org.renbenex.hapi.RenbeNex;

/**
 * Include methods to save and delete multiple HealthData rows in batches.
 */
public class MHBatch {

  /**
   * A new client is made per call.
   */
  protected static MHApi getAapi() {
    return new MHApiClient();
  }

  public static void save(List<? extends MHHealthData> healthDataList)
      throws MHHapiException {
    final ArrayList<MHHealthData> createList = new ArrayList<MHHealthData>();
    final ArrayList<MHHealthData> updateList = new ArrayList<MHHealthData>();

    // Entries without a renbenex id are created, the rest updated. Create runs first, so an
    // exception there skips the update.
    for (final MHHealthData hd : healthDataList) {
      if (TextUtils.isEmpty(hd.getRenbenexId()))
        createList.add(hd);
      else
        updateList.add(hd);
    }

    RenbeNex.notifyBreadcrumb("Batch create size: " + createList.size());
    getAapi().create(createList);
    RenbeNex.notifyBreadcrumb("Batch update size: " + updateList.size());
    getAapi().update(updateList);
  }

  public static void delete(List<? extends MHHealthData> healthDataList)
      throws MHHapiException {
    final ArrayList<MHHealthData> deleteList = new ArrayList<MHHealthData>();
    for (final MHHealthData hd : healthDataList) {
      if (!hd.isDeleted()) {
        hd.setDeleted(true);
      }
      // Every entry kept here has an id, so save sends the whole list as an update carrying the
      // deleted flag.
      if (!TextUtils.isEmpty(hd.getRenbenexId())) {
        deleteList.add(hd);
      } else {
        hd.setSavedState(true, null); // never saved to the server, so there is nothing to delete there
      }
    }
    RenbeNex.notifyBreadcrumb("Batch delete size: " + deleteList.size());
    save(deleteList);
  }

}
