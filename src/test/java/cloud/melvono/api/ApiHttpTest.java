/*
 * Robolectric tests that drive ApiHttp against a LocalServer: a form POST, a multipart upload and
 * a download, each checked on both what reaches the server and what the OnResult receives. Every
 * ApiHttp call returns before the result exists, so each test waits with until before asserting.
 * The failure cases show that a 500 or 404 response comes back as code 401. One test checks reply
 * parsing directly through AResult.
 */
package cloud.melvono.api;

import cloud.melvono.LocalServer;
import cloud.melvono.api.entity.AData;
import cloud.melvono.api.entity.AResult;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import static cloud.melvono.LocalServer.until;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class ApiHttpTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void postsFormAndReadsReply() throws Exception {
        try (LocalServer server = new LocalServer()) {
            // The reply has the shape AResult reads: a code, a remark, and an object under data.
            server.reply = "{\"code\":200,\"remark\":\"ok\",\"data\":{\"id\":5}}".getBytes(StandardCharsets.UTF_8);
            LocalServer.Recorder recorder = new LocalServer.Recorder();
            // The value holds a space, an ampersand and Chinese characters. Decoding the whole
            // body as UTF-8 must give back the exact pair.
            ApiHttp.HttpReq(server.url("/api"), new AData().put("name", "张 三&"), recorder);
            until(() -> recorder.result != null);
            // startsWith allows a charset parameter after the media type.
            assertTrue(server.requestType.startsWith("application/x-www-form-urlencoded"));
            assertEquals("name=张 三&", URLDecoder.decode(new String(server.requestBody, StandardCharsets.UTF_8), "UTF-8"));
            assertEquals(Integer.valueOf(200), recorder.result.getCode());
            assertEquals("ok", recorder.result.getRemark());
            assertEquals(Integer.valueOf(5), recorder.result.getData().getInteger("id"));

            server.status = 500;
            LocalServer.Recorder failed = new LocalServer.Recorder();
            ApiHttp.HttpReq(server.url("/api"), new AData(), failed);
            until(() -> failed.result != null);
            // The body still says code 200, yet the result is 401, so on a 500 status the reply
            // body's code is not used.
            assertEquals(Integer.valueOf(401), failed.result.getCode());
        }
    }

    @Test
    public void replyCodeAndMissingParts() {
        // Without a code key, the default 200 is kept.
        assertEquals(Integer.valueOf(200), new AResult("{\"remark\":\"r\"}").getCode());
        AResult refused = new AResult("{\"code\":403,\"remark\":\"no\",\"data\":[1]}");
        assertEquals(Integer.valueOf(403), refused.getCode());
        // data is an array here, so the empty default AData remains and its length is 0.
        assertEquals(0, refused.getData().length());
    }

    @Test
    public void uploadsFileWithFields() throws Exception {
        File file = folder.newFile("report.txt");
        Files.write(file.toPath(), "file-bytes-42".getBytes(StandardCharsets.UTF_8));
        try (LocalServer server = new LocalServer()) {
            LocalServer.Recorder recorder = new LocalServer.Recorder();
            ApiHttp.Upload(server.url("/up"), new AData().put("kind", "doc"), file, recorder);
            until(() -> recorder.result != null);
            String body = new String(server.requestBody, StandardCharsets.UTF_8);
            assertTrue(server.requestType.startsWith("multipart/form-data"));
            // Each field part is its headers, a blank line, the value and a CRLF. The file part is
            // named filename and carries the file's own name.
            assertTrue(body.contains("name=\"kind\"\r\n\r\ndoc\r\n"));
            assertTrue(body.contains("name=\"filename\"; filename=\"report.txt\""));
            assertTrue(body.contains("\r\n\r\nfile-bytes-42\r\n"));
            // Progress reaches exactly 100 once the whole file has been sent.
            assertEquals(100, recorder.progress);
            assertEquals(Integer.valueOf(200), recorder.result.getCode());
        }
    }

    @Test
    public void downloadsToFile() throws Exception {
        // The folders a/b do not exist yet, so Download has to create them before writing.
        File target = new File(folder.getRoot(), "a/b/data.bin");
        // The (byte) cast wraps every 256 values, giving a repeating pattern in which a lost or
        // reordered chunk would change the compared bytes.
        byte[] bytes = new byte[20000];
        for (int i = 0; i < bytes.length; i++) bytes[i] = (byte) i;
        try (LocalServer server = new LocalServer()) {
            server.reply = bytes;
            LocalServer.Recorder recorder = new LocalServer.Recorder();
            ApiHttp.Download(server.url("/file"), target, recorder);
            until(() -> recorder.result != null);
            assertEquals(Integer.valueOf(200), recorder.result.getCode());
            // The result names the saved file by its absolute path under the key filename.
            assertEquals(target.getAbsolutePath(), recorder.result.getData().getString("filename"));
            assertArrayEquals(bytes, Files.readAllBytes(target.toPath()));
            assertEquals(100, recorder.progress);

            server.status = 404;
            LocalServer.Recorder missing = new LocalServer.Recorder();
            ApiHttp.Download(server.url("/none"), new File(folder.getRoot(), "none.bin"), missing);
            until(() -> missing.result != null);
            // A 404 is also reported as 401, and the result still arrives through onResult.
            assertEquals(Integer.valueOf(401), missing.result.getCode());
        }
    }
}
