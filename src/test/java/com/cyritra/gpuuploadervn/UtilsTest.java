/*
 * Checks the static helpers in Utils: version comparison against an update file on disk, remote
 * path joining, reversible session encryption and password escaping, signed token lifetime, and
 * human-readable sizes.
 */
package com.cyritra.gpuuploadervn;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.auth0.jwt.JWT;
import com.auth0.jwt.algorithms.Algorithm;
import com.auth0.jwt.interfaces.DecodedJWT;
import com.cyritra.gpuuploadervn.Model.ObjNewVersion;
import com.cyritra.gpuuploadervn.Utils.Utils;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

import org.junit.jupiter.api.Test;

class UtilsTest {

    /**
     * Writes a minimal update file with the given VersionCode and ForceUpdate under the download
     * folder, where HaveNewVersion reads it, and returns its verdict.
     */
    private ObjNewVersion versionAgainst(int code, int force) throws Exception {
        config.TEMP_UPDATER_DIRECTORY = Paths.get("target", "utils-tmp").toAbsolutePath().toString();
        Path file = Paths.get(config.TEMP_UPDATER_DIRECTORY, config.TEMP_DIR, config.UPDATE_FILE_NAME);
        Files.createDirectories(file.getParent());
        Files.writeString(file, "{\"Version\":\"x\",\"VersionCode\":" + code + ",\"ForceUpdate\":" + force + ",\"ListFiles\":[]}");
        return Utils.HaveNewVersion();
    }

    @Test
    void onlyAHigherVersionCodeIsNew() throws Exception {
        // Lower and equal codes both count as not new; only VERSION_CODE + 1 does, and its
        // ForceUpdate value is carried through.
        assertFalse(versionAgainst(config.VERSION_CODE - 1, 0).isHaveNewVersion());
        assertFalse(versionAgainst(config.VERSION_CODE, 0).isHaveNewVersion());
        ObjNewVersion newer = versionAgainst(config.VERSION_CODE + 1, 1);
        assertTrue(newer.isHaveNewVersion());
        assertEquals(1, newer.getForceUpdate());
    }

    @Test
    void remotePathsJoinWithOneSlash() {
        assertEquals("a/b", Utils.TrimPath("/a/b/"));
        assertEquals("a/b/", Utils.UnTrimPath("a/b"));
        // Untrimming a lone slash gives the empty string, not "/".
        assertEquals("", Utils.UnTrimPath("/"));
        assertEquals("u1/repository/a/", Utils.getEndPath("u1/repository", "/a/"));
        // An empty relative path joins to the base alone, ending in one slash.
        assertEquals("u1/repository/", Utils.UnTrimPath(Utils.getEndPath("u1/repository", "")));
    }

    @Test
    void sessionTextIsEncryptedAndReadBack() {
        String secret = Utils.encrypt("pa\"ss word");
        assertNotEquals("pa\"ss word", secret);
        assertEquals("pa\"ss word", Utils.decrypt(secret));
        // Decrypting the empty string gives the empty string back.
        assertEquals("", Utils.decrypt(""));
        // The double quote is escaped with a backslash.
        assertEquals("pa\\\"ss", Utils.escapePassword("pa\"ss"));
    }

    @Test
    void tokenIsSignedWithTheKeyAndLastsFiveMinutes() {
        DecodedJWT token = JWT.require(Algorithm.HMAC256(config.KEY_DECODE)).build().verify(Utils.createTokenJWT());
        // Expiry minus issue time is 300000 ms.
        assertEquals(5 * 60 * 1000, token.getExpiresAt().getTime() - token.getIssuedAt().getTime());
    }

    @Test
    void sizesAreShownInTheirUnit() {
        assertEquals("512 B", Utils.formatSize(512));
        // 1610612736 is 1.5 × 1073741824, so it prints as 1.5 GB, while 512 stays in bytes.
        assertEquals("1.5 GB", Utils.formatSize(1610612736L));
    }
}
