/*
 * Reads and writes a child's growth records in the local database, taking the DAO from the shared
 * session on each call. Reads return records dated on or after the birthday, oldest first. Writes
 * either replace one record matched by date or replace the child's whole set. Database errors are
 * printed and swallowed, so callers never see an exception.
 */
package com.evrodor.yeemiao.manager;

import com.evrodor.module.base.model.db.DBFactory;
import com.evrodor.module.base.model.db.DBGrowthData;
import com.evrodor.module.base.model.db.dao.DBGrowthDataDao;
import com.evrodor.module.base.model.vo.Child;

import java.util.ArrayList;
import java.util.List;

public class GrowthManager {

    public List<DBGrowthData> query(Child child) {
        // Stays empty if the query throws. Records dated before the birthday remain in the table
        // but are filtered out here.
        List<DBGrowthData> datas = new ArrayList<>();
        try {
            DBGrowthDataDao dao = DBFactory.sharedSessions().getDBGrowthDataDao();
            datas = dao.queryBuilder()
                    .where(DBGrowthDataDao.Properties.ChildId.eq(child.getId()), DBGrowthDataDao.Properties.Date.ge(child.getBirthday()))
                    .orderAsc(DBGrowthDataDao.Properties.Date)
                    .list();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return datas;
    }

    public void insertOrUpdate(Long childid, DBGrowthData data) {
        try {
            // The child id is set on the record before the delete, so the record that gets
            // inserted always belongs to childid.
            data.setChildId(childid);
            DBGrowthDataDao dao = DBFactory.sharedSessions().getDBGrowthDataDao();
            // The delete matches on child and date, so only this child's record for that date is
            // removed.
            dao.queryBuilder()
                    .where(DBGrowthDataDao.Properties.ChildId.eq(childid), DBGrowthDataDao.Properties.Date.eq(data.getDate()))
                    .buildDelete()
                    .executeDeleteWithoutDetachingEntities();
            // Together with the delete above, this leaves one record for that child and date.
            dao.insertOrReplace(data);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void insertOrUpdate(Long childid, List<DBGrowthData> records) {
        try {
            DBGrowthDataDao dao = DBFactory.sharedSessions().getDBGrowthDataDao();
            // Clears all of the child's records first, so a null or empty list leaves the child
            // with none.
            dao.queryBuilder()
                    .where(DBGrowthDataDao.Properties.ChildId.eq(childid))
                    .buildDelete()
                    .executeDeleteWithoutDetachingEntities();
            if (records != null) {
                for (DBGrowthData gd : records) {
                    // Each record is tagged with childid before it is written, whatever child id
                    // it held before.
                    gd.setChildId(childid);
                    dao.insertOrReplace(gd);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
