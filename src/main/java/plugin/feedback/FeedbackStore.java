/*
 * Keeps the chat history across screens in a single SQLite table "message" in feedback.db, reached
 * through one lazily created helper. saveMessage writes a row or replaces it by msgId, and
 * loadMessages pages backwards through the rows twenty at a time, newest first, rebuilding bitmaps
 * for picture rows. markReceived sets a row's sendStatus to 2, and getFaqPosition counts the rows.
 * The helper takes its Context from ContextHolder, so that holder must be set before the first
 * getInstance call.
 */
package plugin.feedback;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.common.ntesfeedback.context.ContextHolder;
import com.common.ntesfeedback.document.FeedbackMessage;
import com.common.ntesfeedback.sendpicture.Bimp;

import java.util.ArrayList;

public class FeedbackStore extends SQLiteOpenHelper {
    private static FeedbackStore instance;

    private FeedbackStore() {
        super(ContextHolder.getInstance().getContext(), "feedback.db", null, 1);
    }

    public static synchronized FeedbackStore getInstance() {
        if (instance == null) {
            // Construction happens once under the class lock, so every caller shares one helper
            // and its open database.
            instance = new FeedbackStore();
        }
        return instance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // createTime is TEXT, so ordering and paging compare strings. That matches time order only
        // while every value has the same zero-padded year-month-day hour:minute:second layout.
        db.execSQL("CREATE TABLE message (msgId TEXT PRIMARY KEY, message TEXT, createTime TEXT,"
                + " isUser INTEGER, imageUrl TEXT, url TEXT, sendStatus INTEGER, sendPic INTEGER)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    public void saveMessage(FeedbackMessage m) {
        ContentValues values = new ContentValues();
        values.put("msgId", m.getMsgId());
        values.put("message", m.getMessage());
        values.put("createTime", m.getCreateTime());
        values.put("isUser", m.getIsUser() ? 1 : 0);
        values.put("imageUrl", m.getImageUrl());
        values.put("url", m.getUrl());
        values.put("sendStatus", m.getSendStatus());
        values.put("sendPic", m.isSendPic() ? 1 : 0);
        // CONFLICT_REPLACE makes a second save with the same msgId overwrite the earlier row
        // instead of failing, so a message can be saved again after its status changes.
        getWritableDatabase().insertWithOnConflict("message", null, values,
                SQLiteDatabase.CONFLICT_REPLACE);
    }

    /** At most 20 messages older than last, or the newest 20 when last is null. */
    public ArrayList<FeedbackMessage> loadMessages(FeedbackMessage last) {
        // Paging is strict: with last at createTime T, only rows with createTime < T come back, so
        // other rows sharing exactly T are skipped. Example: with 25 rows at minutes 10 to 34, the
        // first call gives minutes 34 down to 15, and a call with the row at 15 gives 14 down to
        // 10.
        String[] args = last == null ? null : new String[]{last.getCreateTime()};
        Cursor c = getReadableDatabase().query("message", null,
                last == null ? null : "createTime < ?", args, null, null, "createTime DESC", "20");
        ArrayList<FeedbackMessage> list = new ArrayList<FeedbackMessage>();
        while (c.moveToNext()) {
            FeedbackMessage m = new FeedbackMessage();
            // the columns in table order
            m.setMsgId(c.getString(0));
            m.setMessage(c.getString(1));
            m.setCreateTime(c.getString(2));
            m.setIsUser(c.getInt(3) == 1);
            m.setImageUrl(c.getString(4));
            m.setUrl(c.getString(5));
            m.setSendStatus(c.getInt(6));
            m.setSendPic(c.getInt(7) == 1);
            // Only picture rows with a stored path get their bitmap rebuilt, so a picture message
            // loaded from the table can be drawn again.
            if (m.isSendPic() && m.getImageUrl() != null) {
                m.setImage(Bimp.decodeBitmap(m.getImageUrl()));
            }
            list.add(m);
        }
        c.close();
        return list;
    }

    public void markReceived(String msgId) {
        ContentValues values = new ContentValues();
        // The adapter shows a status line only for 0 (sending) and -1 (failed), so a row marked 2
        // shows none, the same as 1.
        values.put("sendStatus", 2);
        getWritableDatabase().update("message", values, "msgId = ?", new String[]{msgId});
    }

    public int getFaqPosition() {
        // Counts every stored row, whatever its sender or status; the long from queryNumEntries is
        // narrowed to int.
        return (int) DatabaseUtils.queryNumEntries(getReadableDatabase(), "message");
    }
}
