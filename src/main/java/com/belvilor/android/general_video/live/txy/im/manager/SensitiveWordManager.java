/*
 * Keeps three process-wide word lists loaded from a JSON word file: keywords for chat text,
 * replacement phrases grouped by position, and keywords for nicknames. getSensitiveWords downloads
 * the server copy into the app's files directory, then parses it with init. init prefers that
 * downloaded file and falls back to the bundled asset, building fresh lists and swapping them into
 * the static volatile fields. hasSensitiveWord and replaceSensitiveWord read those fields and,
 * when their list is empty, first start a reload through reInitWord that they wait on for a
 * bounded time. getInstance creates the empty lists on its first call, so the fields are non-null
 * once an instance exists.
 */
package com.belvilor.android.general_video.live.txy.im.manager;

import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.belvilor.android.general_video.config.WaquAPI;
import com.belvilor.android.framework.Application;
import com.belvilor.android.general_video.WaquApplication;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONObject;

import com.belvilor.android.framework.utils.CommonUtil;
import com.belvilor.android.framework.utils.LogUtil;
import com.belvilor.android.framework.utils.NetworkUtil;
import com.belvilor.android.framework.utils.StringUtil;

public class SensitiveWordManager {

    /**
     * Created lazily by getInstance; the call that creates it also sets the three lists to new
     * empty lists.
     */
    private static SensitiveWordManager mInstance;
    /**
     * Chat keywords from forbidenlist. init assigns this field last, so a reader that sees the new
     * list also sees the new replaceWords.
     */
    public static volatile List<String> keywordList;
    /**
     * Entry k holds the phrases of the k-th word_N key found in repalcelist, with N from 1 to 20;
     * replaceSensitiveWord picks an entry by keyword length minus one.
     */
    public static volatile List<List<String>> replaceWords;
    /**
     * Nickname keywords from nickname_forbidenlist, read only by hasSensitiveWord.
     */
    public static volatile List<String> nickNameKeyWordList;

    private SensitiveWordManager() {
    }

    public static SensitiveWordManager getInstance() {
        if (mInstance == null) {
            mInstance = new SensitiveWordManager();
            keywordList = new ArrayList<>();
            replaceWords = new ArrayList<>();
            nickNameKeyWordList = new ArrayList<>();
        }
        return mInstance;
    }

    /**
     * 是否包含敏感词
     */
    public boolean hasSensitiveWord(String str) {
        boolean contain = false;
        // This wait is capped at 100 ms. If loading takes longer, the loop checks the lists as they
        // were before loading, possibly empty, and returns false.
        if (CommonUtil.isEmpty(nickNameKeyWordList)) {
            reInitWord();
        }
        // Returns true at the first nickname keyword that occurs anywhere inside str as a plain
        // substring, e.g. key "ab" matches "xaby"; list order only decides where the search stops.
        for (String key : nickNameKeyWordList) {
            if (str.contains(key)) {
                contain = true;
                break;
            }
        }
        return contain;
    }

    /**
     * 替换敏感词
     */
    public String replaceSensitiveWord(String str) {
        if (CommonUtil.isEmpty(keywordList)) {
            reInitWord();
        }
        // Only the first keyword in list order that occurs in str is handled; the loop breaks
        // whether or not a replacement was made.
        for (String key : keywordList) {
            if (str.contains(key)) {
                // On a match the whole input is replaced, not just the keyword. For key "abc",
                // keywordLength becomes 2 and str becomes a random phrase from
                // replaceWords.get(2), the third list init added, which is word_3 when word_1 and
                // word_2 were both present. If 2 is not below replaceWords.size(), str is returned
                // unchanged.
                int keywordLength = key.length();
                keywordLength = keywordLength - 1;
                if (keywordLength < replaceWords.size()) {
                    List<String> replaceWordsList = replaceWords.get(keywordLength);
                    str = replaceWordsList.get(new Random().nextInt(replaceWordsList.size()));
                }
                break;
            }
        }
        return str;
    }

    /**
     * 重新加载敏感词文本
     */
    private void reInitWord() {
        try {
            // init runs on its own thread; the caller waits at most 100 ms. After that, init keeps
            // running and swaps in complete new lists, so callers iterating the old ones are unaffected.
            Thread mThread = new Thread(new Runnable() {

                @Override
                public void run() {
                    init();
                }
            });
            mThread.start();
            mThread.join(100);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    /**
     * 获取敏感词文本
     */
    public void getSensitiveWords() {
        // Starts a load only while keywordList is empty, so calls after a successful parse do
        // nothing.
        if (CommonUtil.isEmpty(keywordList)) {
            new Thread(new Runnable() {

                @Override
                public void run() {
                    /**
                     * 先从服务器上下载下来保存本地
                     */
                    try {
                        // The server JSON is saved under the name sensitive_word.txt, the same
                        // path init checks first.
                        getdFile(WaquAPI.getInstance().getStaticHost() + "live/sensitive_word.json",
                                WaquApplication.getInstance().getFilesDir().getAbsolutePath() + "/sensitive_word.txt");
                    } catch (Exception e) {
                        // A failed download is printed and ignored; init still runs and reads
                        // whatever local file or asset is available.
                        e.printStackTrace();
                    }
                    init();
                }
            }).start();
        }
    }

    /**
     * Reads the local download if present, otherwise the bundled asset. It fills new lists and
     * then swaps them in, so each run replaces the entries.
     */
    final void init() {
        InputStreamReader isr = null;
        InputStream is = null;
        BufferedReader br = null;
        boolean inLocal = false;
        // This path must match the one getSensitiveWords passes to getdFile.
        File file = new File(WaquApplication.getInstance().getFilesDir().getAbsolutePath() + "/sensitive_word.txt");
        if (file.exists()) {
            inLocal = true;
        } else {
            // Without the local file and without a network, a toast is posted through a
            // main-looper Handler, because init runs on worker threads and toasts belong on the
            // main thread; loading then goes on from the asset.
            if (!NetworkUtil.isConnected(WaquApplication.getInstance())) {
                Handler mainHandler = new Handler(Looper.getMainLooper());
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        CommonUtil.showToast(WaquApplication.getInstance(), "网络未连接", Toast.LENGTH_LONG);
                    }
                });
            }
        }

        StringBuilder sb = new StringBuilder();
        try {
            if (inLocal) {
                is = new FileInputStream(file);
            } else {
                is = Application.getInstance().getAssets().open("waqu_word_filter.txt");
            }
            isr = new InputStreamReader(is);
            br = new BufferedReader(isr);
            String s = "";
            // Lines are joined without newlines, which the JSON parser does not need.
            while ((s = br.readLine()) != null) {
                sb.append(s);
            }
            if (StringUtil.isNotNull(sb.toString())) {
                // getJSONArray and getJSONObject throw when a key is absent, so a file missing any
                // of the three keys, spelled exactly as here, ends in the catch and the current
                // lists stay as they were.
                JSONObject json = new JSONObject(sb.toString());
                JSONArray forbidenlist = json.getJSONArray("forbidenlist");
                JSONObject replaceWordsObject = json.getJSONObject("repalcelist");
                //昵称过滤
                JSONArray nicknameForbideList = json.getJSONArray("nickname_forbidenlist");
                List<String> newKeywordList = new ArrayList<>();
                List<List<String>> newReplaceWords = new ArrayList<>();
                List<String> newNickNameKeyWordList = new ArrayList<>();

                if (forbidenlist != null) {
                    int forbidenListCount = forbidenlist.length();
                    if (forbidenListCount > 0) {
                        for (int i = 0; i < forbidenListCount; i++) {
                            newKeywordList.add(forbidenlist.getString(i));
                        }
                    }
                }

                if (nicknameForbideList != null) {
                    int forbidenListCount = nicknameForbideList.length();
                    if (forbidenListCount > 0) {
                        for (int i = 0; i < forbidenListCount; i++) {
                            newNickNameKeyWordList.add(nicknameForbideList.getString(i));
                        }
                    }
                }

                if (replaceWordsObject != null) {
                    // Only keys word_1 to word_20 are read; a missing key is skipped without
                    // leaving a gap, so later lists move down one position.
                    for (int i = 1; i < 21; i++) {
                        if (replaceWordsObject.has("word_" + i)) {
                            JSONArray words = replaceWordsObject.getJSONArray("word_" + i);
                            List<String> wordList = new ArrayList<>();
                            for (int j = 0; j < words.length(); j++) {
                                wordList.add(words.getString(j));
                            }
                            newReplaceWords.add(wordList);
                        }
                    }
                }
                // The swap happens only after all three lists are complete; a file with no text
                // skips it and keeps the old lists.
                replaceWords = newReplaceWords;
                nickNameKeyWordList = newNickNameKeyWordList;
                keywordList = newKeywordList;
            }
        } catch (Exception e) {
            // Any read or parse failure is logged and leaves the previous lists in place.
            LogUtil.e(e);
        } finally {
            // br wraps isr and isr wraps is, so closing isr first also closes the stream beneath
            // it.
            try {
                if (isr != null) {
                    isr.close();
                }
                if (is != null) {
                    is.close();
                }
                if (br != null) {
                    br.close();
                }
            } catch (Exception e) {
                LogUtil.e(e);
            }
        }
    }

    /**
     * Downloads path to filePath with a 5 second connect timeout. Only HTTP 200 writes the file;
     * any other code skips the download and calls init directly, which reads the existing file or
     * the asset.
     */
    final void getdFile(String path, String filePath) throws Exception {
        //利用URLConnection去访问
        URL url = new URL(path);
        HttpURLConnection conn = (HttpURLConnection) url.openConnection();
        //设置访问超时时间
        conn.setRequestMethod("GET");
        conn.setConnectTimeout(5 * 1000);
        //200,从服务器获取到了文件
        int code = conn.getResponseCode();
        if (code == 200) {
            InputStream in = conn.getInputStream();
            File downloadFile = new File(filePath);
            // The old copy is removed before writing, so the next init reads whatever this
            // transfer completes, or the bundled asset if it does not complete.
            if (downloadFile.exists()) {
                downloadFile.delete();
            }
            FileOutputStream out = null;
            boolean done = false;
            try {
                out = new FileOutputStream(filePath);
                byte[] b = new byte[1024];
                int temp = 0;
                // Copies in 1024-byte chunks until read returns -1.
                while ((temp = in.read(b)) != -1) {
                    out.write(b, 0, temp);
                }
                out.flush();
                // done is set only after the last write and the flush, so an exception in the loop
                // leaves it false and the finally block deletes the partial file.
                done = true;
            } finally {
                try {
                    if (out != null) {
                        out.close();
                    }
                } finally {
                    if (!done) {
                        downloadFile.delete();
                    }
                    // The input stream and the connection are released even if closing out threw.
                    in.close();
                    conn.disconnect();
                }
            }
        } else {
            init();
        }
    }
}
