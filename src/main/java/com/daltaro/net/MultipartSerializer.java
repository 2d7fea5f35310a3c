/*
 * Writes a multipart/form-data body to an HTTP connection: one binary part per file entry, then
 * one text part per form field, then the closing boundary. writeBytes sets the content type with
 * the fixed boundary, opens the output stream and wraps any IOException as a RemoteException.
 * Files and fields come from two maps set beforehand, and a map left null is skipped.
 */
package com.daltaro.net;

import com.sileria.net.HttpReader;
import com.sileria.net.RemoteException;
import com.sileria.util.IO;
import com.sileria.util.Utils;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.util.Map;
import java.util.Set;

class MultipartSerializer extends HttpReader {
    private static final String ENCODING = "UTF-8";
    /**
     * The same value separates every part and appears in the Content-Type header. It must not
     * occur inside any file or field content, or the body would be split at that point.
     */
    protected static final String BOUNDARY = "514y481u1830l";
    private static final String TWO_HYPHENS = "--";
    private static final String LINE_END = "\r\n";

    /**
     * Maps each form field name to a local file path.
     */
    private Map<String, String> mUploadFiles;
    /**
     * Maps each form field name to its text value.
     */
    private Map<String, String> mPostData;

    public MultipartSerializer() {
    }

    public void setUploadFiles(Map<String, String> uploadFiles) {
        mUploadFiles = uploadFiles;
    }

    public void setPostData(Map<String, String> postData) {
        mPostData = postData;
    }

    protected void writeMultipart(DataOutputStream outputStream) throws IOException {
        if (mUploadFiles != null) {
            for (Map.Entry<String, String> entry : mUploadFiles.entrySet()) {
                String fieldName = entry.getKey();
                String fileName = entry.getValue();

                // An entry with a null or empty path is skipped without error. A path to a file
                // that does not exist stops the whole body with an IOException.
                if (fileName != null && fileName.length() > 0) {
                    File uploadFile = new File(fileName);
                    if (!uploadFile.exists()) {
                        throw new IOException("Cannot find file: " + fileName);
                    }
                    FileInputStream fis = null;
                    try {
                        fis = new FileInputStream(uploadFile);
                        writeMultipartBoundary(outputStream, fieldName, uploadFile.getName());

                        // The read length comes from fis.available(), capped at 32768 bytes, and
                        // is worked out again after each chunk. The loop writes each chunk and
                        // stops once a read returns 0 or -1.
                        int fileSize = Math.min(fis.available(), 32768);

                        byte[] buffer = new byte[fileSize];

                        // Read file data
                        for (int bytesRead = fis.read(buffer, 0, fileSize); bytesRead > 0; bytesRead = fis.read(buffer, 0, fileSize)) {
                            outputStream.write(buffer, 0, bytesRead);

                            fileSize = Math.min(fis.available(), 32768);
                        }

                        // Write CRLF right after the file
                        outputStream.writeBytes(LINE_END);
                    } finally {
                        IO.close(fis);
                    }
                }
            }
        }

        // Text fields are written after all file parts, so files come first in the body whatever
        // the map order.
        writePostData(outputStream);

        // Write the ending boundary, CRLF
        outputStream.writeBytes(TWO_HYPHENS + BOUNDARY + TWO_HYPHENS + LINE_END);

        // Wrap up the writing
        outputStream.flush();
        IO.close(outputStream);
    }

    /**
     * Writes the header of a file part: the boundary line, a Content-Disposition line with the
     * field and file names encoded as UTF-8, a generic binary content type, and the blank line
     * that separates the headers from the bytes.
     */
    private void writeMultipartBoundary(DataOutputStream outputStream, String fieldName, String fileName) throws IOException {
        outputStream.writeBytes(TWO_HYPHENS + BOUNDARY + LINE_END);
        outputStream.writeBytes("Content-Disposition: form-data; name=\"");
        outputStream.write(fieldName.getBytes(ENCODING));
        outputStream.writeBytes("\"; filename=\"");
        outputStream.write(fileName.getBytes(ENCODING));
        outputStream.writeBytes("\"" + LINE_END);
        outputStream.writeBytes("Content-Type: application/octet-stream" + LINE_END);
        outputStream.writeBytes("Content-Transfer-Encoding: binary" + LINE_END);
        outputStream.writeBytes(LINE_END);
    }

    /**
     * Each field becomes one text/plain part, in keySet order. An empty value still produces the
     * part, just with nothing between the blank line and the closing CRLF.
     */
    private void writePostData(DataOutputStream outputStream) throws IOException {
        if (mPostData != null) {
            Set<String> keySet = mPostData.keySet();
            for (String key : keySet) {
                outputStream.writeBytes(TWO_HYPHENS + BOUNDARY + LINE_END);
                outputStream.writeBytes("Content-Disposition: form-data; name=\"");
                outputStream.write(key.getBytes(ENCODING));
                outputStream.writeBytes("\"" + LINE_END);
                outputStream.writeBytes("Content-Type: text/plain" + LINE_END);
                outputStream.writeBytes(LINE_END);
                String value = mPostData.get(key);
                if (!Utils.isEmpty(value)) {
                    outputStream.write(value.getBytes(ENCODING));
                }
                outputStream.writeBytes(LINE_END);
            }
        }
    }

    @Override
    protected void writeBytes(HttpURLConnection connection) throws IOException {
        connection.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + BOUNDARY);
        connection.setDoOutput(true);

        DataOutputStream outputStream = null;

        try {
            // Write the multipart body to the connection
            outputStream = new DataOutputStream(connection.getOutputStream());
            writeMultipart(outputStream);
        } catch (IOException ex) {
            throw new RemoteException(ex);
        } finally {
            IO.close(outputStream);
        }
    }
}
