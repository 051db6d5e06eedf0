/*
 * Keeps user records (a name, a numeric userId, and access and refresh strings) in an ObjectBox
 * box, with static helpers over Boxes.userDataBox. The helpers get and remove treat the box as
 * holding one current record and act only on the first element that getAll returns. The helpers
 * getAll and removeAll select records by userId instead.
 */
package ir.solveno.dictation.database;

import io.objectbox.annotation.Entity;
import io.objectbox.annotation.Id;
import io.objectbox.annotation.Index;
import io.objectbox.query.Query;

import java.util.List;

@Entity
public class UserData {
    @Id
    private long id;
    private String userName;
    /**
     * Indexed because getAll and removeAll both filter on this field by equality.
     */
    @Index
    private long userId;
    private String access;
    private String refresh;

    public UserData() {
    }

    /**
     * The parameter order is id, userId, userName, which differs from the order of the fields.
     */
    public UserData(long id, long userId, String userName, String access, String refresh) {
        this.id = id;
        this.userId = userId;
        this.userName = userName;
        this.access = access;
        this.refresh = refresh;
    }


    public static void put(UserData userData) {
        Boxes.userDataBox.put(userData);
    }

    /**
     * Returns null on an empty box; when there are several records, only the first one from getAll
     * comes back.
     */
    public static UserData get() {
        List<UserData> userDataList = Boxes.userDataBox.getAll();
        if (userDataList.size() > 0) {
            return userDataList.get(0);
        } else return null;
    }

    public static void remove() {
        List<UserData> userDataList = Boxes.userDataBox.getAll();
        if (userDataList.size() > 0) {
            Boxes.userDataBox.remove(userDataList.get(0));
        }
    }

    public static List<UserData> getAll(long user_id) {
        Query<UserData> query = Boxes.userDataBox.query().equal(UserData_.userId, user_id).build();
        List<UserData> userDataList = query.find();
        query.close();
        return userDataList;
    }

    /**
     * The query is closed before removal, which is fine because the found list outlives it; if
     * nothing matched, the list is empty and nothing is removed.
     */
    public static void removeAll(long user_id) {
        Query<UserData> query = Boxes.userDataBox.query().equal(UserData_.userId, user_id).build();
        List<UserData> userDataList = query.find();
        query.close();
        Boxes.userDataBox.remove(userDataList);
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public long getUserId() {
        return userId;
    }

    public void setUserId(long userId) {
        this.userId = userId;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getAccess() {
        return access;
    }

    public void setAccess(String access) {
        this.access = access;
    }

    public String getRefresh() {
        return refresh;
    }

    public void setRefresh(String refresh) {
        this.refresh = refresh;
    }
}
