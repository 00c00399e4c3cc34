package standin;

import org.json.JSONObject;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * Stand-in for the MBI log server's upload: takes the multipart upload of a zip of log files,
 * opens the zip and keeps each log file's text.
 */
public class MbiEndpoints {

    /** One zip received: its file name and the log files in it (name to text). */
    public static class Upload {
        public final String fileName;
        public final Map<String, String> logs = new LinkedHashMap<>();

        Upload(String fileName) {
            this.fileName = fileName;
        }
    }

    /** Every zip received, oldest first. */
    public final List<Upload> uploads = Collections.synchronizedList(new ArrayList<>());

    void register(StandInServer server) {
        server.route("/mbi/upload", request -> {
            String type = String.valueOf(request.header("Content-Type"));
            int at = type.indexOf("boundary=");
            if (at < 0) {
                throw new StandInServer.HttpError(400, "not a multipart upload");
            }
            // ISO-8859-1 keeps one char per byte, so the zip's bytes come back unchanged.
            String body = new String(request.bytes, StandardCharsets.ISO_8859_1);
            int received = 0;
            for (String part : body.split("--" + type.substring(at + "boundary=".length()))) {
                int headersEnd = part.indexOf("\r\n\r\n");
                int nameAt = part.indexOf("filename=\"");
                if (headersEnd < 0 || nameAt < 0 || nameAt > headersEnd) {
                    continue;
                }
                Upload upload = new Upload(part.substring(nameAt + 10, part.indexOf('"', nameAt + 10)));
                byte[] zip = part.substring(headersEnd + 4, part.lastIndexOf("\r\n")).getBytes(StandardCharsets.ISO_8859_1);
                try (ZipInputStream in = new ZipInputStream(new ByteArrayInputStream(zip))) {
                    for (ZipEntry entry; (entry = in.getNextEntry()) != null; ) {
                        upload.logs.put(entry.getName(), new String(in.readAllBytes(), StandardCharsets.UTF_8));
                    }
                }
                if (upload.logs.isEmpty()) {
                    throw new StandInServer.HttpError(400, upload.fileName + " holds no log file");
                }
                uploads.add(upload);
                received++;
            }
            if (received == 0) {
                throw new StandInServer.HttpError(400, "no file in the upload");
            }
            return new JSONObject().put("code", "0").put("files", received);
        });
    }
}
