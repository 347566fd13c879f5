package unnamed;

import java.io.UnsupportedEncodingException;
import java.util.Hashtable;

import javax.microedition.rms.InvalidRecordIDException;
import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;
import javax.microedition.rms.RecordStoreFullException;
import javax.microedition.rms.RecordStoreNotFoundException;
import javax.microedition.rms.RecordStoreNotOpenException;

/*
 * 将RecordStore中的键值记录缓存在内存中
 */
public final class RecordStoreCache {

    private RecordStore store;
    private String storeName;
    /** This instance's own table, which its open, put and close use. */
    private Hashtable entries;
    /** The table of the instance created last; the static get and getInt read it. */
    private static Hashtable current;
    private boolean opened = false;

    /**
     * constructor
     *
     */
    public RecordStoreCache() {
        entries = new Hashtable();
        current = entries;
    }

    /**
     * 打开一个记录库
     *
     * @param recordStoreName :String-the record store user need open or create
     * @throws RecordStoreFullException      if the operation cannot be completed because the record store is full
     * @throws RecordStoreNotFoundException  if the record store could not be found
     * @throws RecordStoreException          if a general record store exception occurs
     */
    public final void open(final String recordStoreName) throws RecordStoreFullException,
            RecordStoreNotFoundException, RecordStoreException {
        // A second open, even with another name, does nothing.
        if (opened) {
            return;
        }
        storeName = recordStoreName;
        store = RecordStore.openRecordStore(recordStoreName, true);
        opened = true;

        // load the store to memory
        RecordEnumeration re = store.enumerateRecords(null, null, true);
        while (re.hasNextElement()) {
            int recordId = re.nextRecordId();
            String s = new String(store.getRecord(recordId));
            parseRecord(s);
        }
        re.destroy();
    }

    /**
     * parse the record content to get key and value
     * the record stored as : storename:key:value
     * @param recordItem
     * @return the key
     * @throws RecordStoreNotFoundException
     */
    private String parseRecord(final String recordItem) throws RecordStoreNotFoundException {
        String key;
        String value;
        int first = recordItem.indexOf(":");
        int second = recordItem.indexOf(":", first + 1);
        // first > 0 requires a non-empty store name prefix.
        if (first > 0 && second > first) {
            key = recordItem.substring(first + 1, second);
            value = recordItem.substring(second + 1, recordItem.length());
        } else {
            throw new RecordStoreNotFoundException("Error record item:" + recordItem);
        }
        entries.put(key, value);
        return key;
    }

    /**
     * 关闭记录库
     */
    public final void close() {
        if (opened) {
            try {
                store.closeRecordStore();
                store = null;
                opened = false;
                if (entries != null) {
                    // 清理内存
                    entries.clear();
                }
                // After close the static table is null, unless another instance has been created
                // since; get then returns null and getInt its default via the catch.
                if (current == entries) {
                    current = null;
                }
                entries = null;
                System.gc();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    /**
     * append a new record to the record store
     * the record stored as : storename:key:value
     * @param key   :String-the item identify
     * @param value :String-the item value
     * @throws RecordStoreNotOpenException
     * @throws RecordStoreFullException   if the operation cannot be completed because the record store is full
     * @throws RecordStoreException
     */
    private void appendRecord(final String key, final String value)
            throws RecordStoreNotOpenException, RecordStoreFullException, RecordStoreException {
        String rec = storeName + ":" + key + ":" + value;
        byte[] buffer = rec.getBytes();
        store.addRecord(buffer, 0, buffer.length);
        entries.put(key, value);
        rec = null;
    }

    /**
     *  save key, value to record store
     *  if exists, override the old one
     * @param key   :String-the item identify
     * @param value :String-the item value
     * @throws RecordStoreNotOpenException
     * @throws InvalidRecordIDException  if the input record ID is not valid in the record store
     * @throws RecordStoreFullException  if the operation cannot be completed because the record store is full
     * @throws RecordStoreException
     *
     */
    public final void put(final String key, final String value)
            throws RecordStoreNotOpenException, InvalidRecordIDException, RecordStoreFullException, RecordStoreException {
        // Only the first record with a matching key is rewritten.
        if (entries.containsKey(key)) {
            // override current one
            entries.put(key, value);
            // get recordstore and override
            RecordEnumeration re = store.enumerateRecords(null, null, true);
            String record;
            int recordId;
            while (re.hasNextElement()) {
                recordId = re.nextRecordId();
                record = new String(store.getRecord(recordId));
                if (key.equals(parseKey(record))) {
                    record = storeName + ":" + key + ":" + value;
                    byte[] buffer = record.getBytes();
                    store.setRecord(recordId, buffer, 0, buffer.length);
                    break;
                }
            }
            re.destroy();
        } else {
            // add new one
            appendRecord(key, value);
        }
    }

    /**
     *  获取指定key的value值
     * @param key
     * @throws RecordStoreNotOpenException
     * @throws InvalidRecordIDException
     * @throws RecordStoreException
     */
    public static String get(final String key)
            throws RecordStoreNotOpenException, InvalidRecordIDException, RecordStoreException {
        String result;
        try {
            result = (String) current.get(key);
        } catch (Exception ex) {
            ex.printStackTrace();
            result = null;
        }
        return result;
    }

    /**
     *  获取int值
     * @param key
     * @param defValue
     */
    public static int getInt(final String key, final int defValue) {
        int value = 0;
        try {
            String str = (String) current.get(key);
            if (str == null) {
                value = defValue;
            } else {
                value = Integer.parseInt((String) current.get(key));
            }
        } catch (Exception ex) {
            value = defValue;
        }
        return value;
    }

    /**
     * 获取key
     * @param recordItem
     * @throws RecordStoreNotFoundException
     */
    private static String parseKey(final String recordItem) throws RecordStoreNotFoundException {
        String key;
        int first = recordItem.indexOf(":");
        int second = recordItem.indexOf(":", first + 1);
        if (first > 0 && second > first) {
            key = recordItem.substring(first + 1, second);
        } else {
            throw new RecordStoreNotFoundException("Error record item:" + recordItem);
        }
        return key;
    }

    /**
     * 存byte[]
     * @param key
     * @param value
     * @throws RecordStoreNotOpenException
     * @throws RecordStoreFullException
     * @throws RecordStoreException
     */
    public final void putBytes(final String key, final byte[] value)
            throws RecordStoreNotOpenException, RecordStoreFullException, RecordStoreException,
            UnsupportedEncodingException {
        // Bytes go through String as ISO-8859-1, one character each, and later through the
        // ':'-separated layout.
        String data = new String(value, "ISO-8859-1");
        put(key, data);
        data = null;
    }

    /**
     * 获取byte[]
     * @param key
     * @throws RecordStoreNotOpenException
     * @throws InvalidRecordIDException
     * @throws RecordStoreException
     */
    public final byte[] getByteArray(final String key)
            throws RecordStoreNotOpenException, InvalidRecordIDException, RecordStoreException,
            UnsupportedEncodingException {
        String value = get(key);
        byte[] ret = null;
        if (value != null) {
            // Each ISO-8859-1 character gives back the byte putBytes stored.
            ret = value.getBytes("ISO-8859-1");
        }
        value = null;
        return ret;
    }
}
