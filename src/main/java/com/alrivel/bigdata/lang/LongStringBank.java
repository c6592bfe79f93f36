/*
 * Keeps a disk-backed first-in-first-out queue of strings in numbered files inside a
 * util_string_bank subdirectory of the working path. depositString folds each string plus an END
 * marker into one line and appends it to file writingNum. withDrawNextString reads lines from file
 * readingNum, restores the line breaks and strips the marker. When a file is used up,
 * increaseReaderThenWriter deletes it and moves on; when reading catches up with writing, the
 * writer first closes and moves to a fresh file, so the reader is not left on the file still being
 * appended. The count of lines read from the current file is saved in read_line_number so a later
 * instance can resume, and an optional set of 64-bit hashes rejects repeated strings.
 */
package com.alrivel.bigdata.lang;

import com.alrivel.bigdata.file.FileUtil;
import com.alrivel.bigdata.io.FileDirUtil;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.FilenameFilter;
import java.io.IOException;
import java.util.Collection;
import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

import org.apache.log4j.Logger;

/**
 * 基于工作目录中编号文件的字符串队列，写入的字符串按行追加到文件中，读取时按文件编号顺序取出。
 * <p>
 * 开启fingerprint检查时，LongStringBank中不保存重复的String。
 */
public class LongStringBank {
    /**
     * Appended to every string before folding. Because String.split drops trailing empty pieces,
     * the marker keeps trailing line breaks: "a\n" is stored from the pieces "a" and "END", and
     * withdrawal cuts the marker off again. It also gives an empty string a non-empty line.
     */
    private static final String END = "END"; //$NON-NLS-1$

    /**
     * Holds how many lines of file readingNum have already been withdrawn.
     */
    private static final String READ_LINE_NUMBER_FILENAME = "read_line_number"; //$NON-NLS-1$

    private String workingDir = null;

    /**
     * Hashes of every accepted line, used for duplicate checks; null means checking is off and
     * every line is accepted and counted.
     */
    Set<Long> longFingerprint = new HashSet<Long>();

    private BufferedReader reader = null;
    private BufferedWriter writer = null;

    // 当前写入文件的编号和当前读取文件的编号，读到的文件追上写入文件时写入文件编号+1
    int writingNum = 0;
    int readingNum = 0;

    private int currentLineNumber = 0; // 专门用于加载文件中恢复读的位置用的，每次读的时候可以获得当前的行数
    /**
     * Number of stored strings not yet withdrawn: rebuilt from the files at startup, raised per
     * accepted deposit, lowered per withdrawal.
     */
    private int size = 0;
    private boolean closed = false;

    /**
     * Tells withDrawNextString whether the current write file has received a line since the writer
     * last moved, so it only advances onto a file that has content.
     */
    private boolean writeAtleastOne = true;

    static final Logger LOG = Logger.getLogger(LongStringBank.class);

    /**
     * 构造函数
     * 
     * @param workingPath
     *            工作目录，用来存放过程文件
     * @param loadHistory
     *            是否加载上一次该目录， 如果true就会加载上一次该目录，用相同的文件读和继续写
     *            如果false就会删除上一次的目录，建立一个空白的目录进行读写
     * @param checkFingerprintDuplication
     *            是否保存该StringBank的fingerprint，判断插入的字符串是否已经出现过，false可以减少内存消耗
     * 
     * @throws IOException
     */
    public LongStringBank(String workingPath, boolean loadHistory, boolean checkFingerprintDuplication)
            throws IOException {
        // 先检查工作目录下是否已经有上一次的写内容,没有可以略过
        File wpf = new File(workingPath);

        // Dropping the set saves memory; deposits then never report a duplicate.
        if (!checkFingerprintDuplication) {
            longFingerprint = null;
        }

        if (wpf.exists()) {
            File[] fs = wpf.listFiles(new FilenameFilter() {
                @Override
                public boolean accept(File dir, String name) {
                    return name.startsWith("util_string_bank"); //$NON-NLS-1$
                }
            });

            // Only the first matching directory is reused, and File.listFiles gives no guaranteed
            // order.
            if (fs != null && fs.length > 0 && loadHistory) {
                workingDir = fs[0].getAbsolutePath();

                initialHistories();

            } else if (fs != null && fs.length > 0 && !loadHistory) { // 遍历文件列表中保留的上一次flag的文件，全部删除，重新来过
                for (File f : fs) {
                    FileDirUtil.deleteQuietly(f);
                }
                // The random UUID suffix gives each new bank directory a unique name.
                workingDir = workingPath + "/" + "util_string_bank" + UUID.randomUUID().toString(); //$NON-NLS-1$  //$NON-NLS-2$
                new File(workingDir).mkdirs();
            } else { // 没有上一次的目录，建立新的目录
                workingDir = workingPath + "/" + "util_string_bank" + UUID.randomUUID().toString(); //$NON-NLS-1$  //$NON-NLS-2$
                new File(workingDir).mkdirs();
            }
        } else {
            workingDir = workingPath + "/" + "util_string_bank" + UUID.randomUUID().toString(); //$NON-NLS-1$  //$NON-NLS-2$
            new File(workingDir).mkdirs();
        }

        // Runs after initialHistories so it reopens the oldest file, and before the writer opens
        // so writingNum can still move past the file being read.
        loadLineNumber(); // 加载上一次读到的行数，恢复读的位置
        File writeFile = new File(workingDir + "/" + writingNum); //$NON-NLS-1$
        // Append mode, so a reused file keeps its earlier lines.
        writer = new BufferedWriter(new FileWriter(writeFile, true));
        if (writeFile.length() > 0) {
            writeAtleastOne = true;
        }

    }

    /**
     * Restores the read position: it opens file readingNum, skips the saved number of lines, and
     * takes each from size, because initialHistories counted them as unread; e.g. 10 counted and 3
     * saved leaves size 7.
     */
    private void loadLineNumber() throws IOException {
        File lineNumberFile = new File(workingDir + "/" + READ_LINE_NUMBER_FILENAME); //$NON-NLS-1$
        if (lineNumberFile.exists()) {
            currentLineNumber = FileUtil.readInt(lineNumberFile);
        }
        if (currentLineNumber > 0) {
            reader = new BufferedReader(new FileReader(workingDir + "/" + readingNum)); //$NON-NLS-1$

            for (int readline = currentLineNumber; readline > 0; readline--) {// 读到上次结束的时候
                reader.readLine();
                size--; // 针对size--修正size的值
            }
            if (readingNum == writingNum) { // 当前正在读的文件和当前正在写的文件是同一个。 往下一个写文件挪
                writingNum++;
            }
        }

    }

    /**
     * 遍历所有编号文件，最小的编号作为readingNum，最大的编号+1作为writingNum，同时统计size和fingerprint
     * 
     * @throws IOException
     * @throws FileNotFoundException
     */
    private void initialHistories() throws IOException {
        // 遍历目录，找到最大值最小值
        File[] stringFiles = new File(workingDir).listFiles();

        // minNumber -1 marks "none seen yet". Files 3, 4 and 7 give readingNum 3 and writingNum 8,
        // so new deposits go into a file after every existing one.
        int maxNumber = 0, minNumber = -1;
        if (stringFiles != null && stringFiles.length > 0) {
            for (File f : stringFiles) {
                // Only all-digit names are queue files; read_line_number and any other name are
                // skipped.
                if (f.getName().matches("\\d+")) { //$NON-NLS-1$
                    int fileName = Integer.parseInt(f.getName());
                    if (maxNumber < fileName) {
                        maxNumber = fileName;
                    }
                    if (minNumber == -1) {
                        minNumber = fileName;
                    } else if (minNumber > fileName) {
                        minNumber = fileName;
                    }
                    // 这个过程要统计size
                    loadSizeandAFingerprint(f);

                }
            }
        }

        writingNum = maxNumber + 1;
        readingNum = minNumber;
    }

    /**
     * With fingerprinting on, a repeated line is not counted. Deposits hash the whole stored line,
     * so each line is hashed whole here too.
     */
    private void loadSizeandAFingerprint(File f) throws FileNotFoundException, IOException {
        BufferedReader rd = new BufferedReader(new FileReader(f));
        String line = null;
        while ((line = rd.readLine()) != null) {
            // 同一个String的多个Item之间的连接用magicString
            if (longFingerprint != null) {
                boolean r = longFingerprint.add(StringExt.hash2Long(line));
                if (r) {
                    size++;
                }
            } else {
                size++;
            }

            if (size % 100000 == 0) {
                LOG.info("Counting from file:" + f.getAbsolutePath() + ", current size:" + size); //$NON-NLS-1$  //$NON-NLS-2$
            }
        }
        rd.close();
    }

    /**
     * Pushes buffered deposits into the write file; otherwise they reach disk only when the writer
     * is closed by a rollover or by close().
     */
    public synchronized void flushWriter() throws IOException {
        writer.flush();
    }

    /**
     * Returns the oldest unread string, or null when nothing readable is left. The first call has
     * no reader and goes straight to increaseReaderThenWriter, which opens the oldest file and
     * moves the writer on if they coincide.
     */
    public synchronized String withDrawNextString() throws IOException {
        String line = null;
        if (reader == null) {
            increaseReaderThenWriter();
            line = reader.readLine();
        } else {
            line = reader.readLine();
            if (line == null) {
                // Advances only if another file may hold lines: either a file beyond the next
                // exists, or the next file is the write file and something was deposited. E.g.
                // reading 2 and writing 3 with no deposit since the roll returns null and keeps
                // the reader, so polling an empty bank does not create files.
                if ((writeAtleastOne && readingNum + 1 == writingNum) || (readingNum + 1 < writingNum)) {
                    // 读完了，要重建reader
                    increaseReaderThenWriter();
                    line = reader.readLine();
                }
            }
        }

        // 是否到达结束
        StringBuilder sb = new StringBuilder();
        if (line != null) {
            // Undoes the folding done at deposit; pieces are rejoined with \n, so CR and CRLF
            // breaks in a deposit come back as \n.
            String[] lines = StringExt.splitString(line);
            for (int i = 0; i < lines.length; i++) {
                sb.append(lines[i]).append("\n"); //$NON-NLS-1$
            }
            // 到这步，读成功了，保存当前读到的行数
            currentLineNumber++;
            // Saved after each successful read so a restart skips exactly the lines already handed
            // out.
            FileUtil.writeInt(new File(workingDir + "/" + READ_LINE_NUMBER_FILENAME), currentLineNumber); //$NON-NLS-1$
            size--;
            // Cuts the END marker and the final \n: a stored "a\nb" becomes "a\nbEND\n" here, and
            // removing 4 characters gives "a\nb".
            return sb.substring(0, sb.length() - END.length() - 1);
        } else {
            return null;
        }
    }

    /**
     * 插入一个String，换行符会被拆分后再连接成一行保存
     * 
     * @param string
     * @return
     * @throws IOException
     */
    public synchronized boolean depositString(String string) throws IOException {
        // Only deposits are refused after close; withdrawals are not checked.
        if (closed) {
            throw new IOException("Bank is closed!"); //$NON-NLS-1$
        }

        String storeString = string + END;
        // Stored line by line, so embedded CR, LF and CRLF are folded into one line by
        // joinString; the fingerprint is taken of that stored line.
        String writeString = StringExt.joinString(storeString.split("\r\n|\n|\r"));
        long fingerprint = StringExt.hash2Long(writeString); // 计算fingerprint
        boolean notHasSame = true;
        if (longFingerprint != null) {
            notHasSame = longFingerprint.add(fingerprint);
        }

        // A string whose hash is already in the set is not written and false is returned; two
        // different strings with equal hashes count as duplicates too.
        if (notHasSame) {
            writer.write(writeString);
            writer.write("\n"); //$NON-NLS-1$

            size++; // 只有深入的Item不一样才会增加size
            writeAtleastOne = true; // 增加了字符串的内容了。
        }
        return notHasSame;
    }

    /**
     * 插入多个，失败不回滚
     * 
     * @param strings
     * @return
     * @throws IOException
     */
    public boolean depositAllStrings(Collection<String> strings) throws IOException {
        // The method holds no lock itself. Each depositString call locks on its own, so other
        // threads' deposits may interleave. Returns true if at least one string was accepted.
        boolean changed = false;
        for (String s : strings) {
            changed |= depositString(s);
        }
        return changed;
    }

    public int size() {
        return size;
    }

    /**
     * Closes first so no stream is open, then removes the regular files in the bank directory and
     * the directory itself.
     */
    public synchronized void closeAndDelete() {
        close();
        // 删除
        File[] files = new File(workingDir).listFiles();
        if (files != null) {
            for (File f : files) {
                if (f.isFile()) {
                    f.delete();
                }
            }
        }
        new File(workingDir).delete();
    }

    /**
     * Errors while closing are ignored; from now on depositString throws.
     */
    public synchronized void close() { // 只管reader 和 writer的关闭
        // 关闭Reader和Writer
        closed = true;
        if (reader != null) {
            try {
                reader.close();
            } catch (IOException e) {
            }
        }

        if (writer != null) {
            try {
                writer.close();
            } catch (IOException e) {
            }
        }
    }

    /**
     * Moves reading to the next existing file. It deletes the fully read file, resets and saves
     * the line count, and skips numbers with no file. If reading has reached the write file, it
     * closes the writer and starts a new write file, so the file about to be read gets no more
     * lines. With no reader yet, nothing is deleted and readingNum stays.
     */
    private void increaseReaderThenWriter() throws IOException, FileNotFoundException {
        if (reader != null) {
            reader.close();
            File oldReadingFile = new File(workingDir + "/" + readingNum); //$NON-NLS-1$
            // Consumed strings are removed from disk along with their file.
            oldReadingFile.delete();
            readingNum++;
        }
        File newReadingFile = new File(workingDir + "/" + readingNum); //$NON-NLS-1$
        currentLineNumber = 0;
        // Saved at once, so a restart does not skip lines of the new file by the old file's count.
        FileUtil.writeInt(new File(workingDir + "/" + READ_LINE_NUMBER_FILENAME), currentLineNumber); //$NON-NLS-1$

        // 跳过不存在的读文件
        while (readingNum < writingNum && !newReadingFile.exists()) {
            readingNum++;
            newReadingFile = new File(workingDir + "/" + readingNum); //$NON-NLS-1$
        }

        if (readingNum == writingNum) {
            // 需要创建新的
            writer.close();
            writingNum++;
            File writeFile = new File(workingDir + "/" + writingNum); //$NON-NLS-1$
            writer = new BufferedWriter(new FileWriter(writeFile, true));
            // The new file is empty, so withdrawals will not advance onto it until a deposit sets
            // this flag again.
            writeAtleastOne = false;
        }

        reader = new BufferedReader(new FileReader(newReadingFile));
    }

}
