/*
 * Flags file system access in entity content by matching one alternation of constructor calls and
 * Files method calls, with context lines around each match. Matching and result building are
 * delegated to CommonEntityChecker.
 */
package com.dorsadex.urt.analysis.checkers;

import com.dorsadex.urt.db.EntityWithContent;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Component;

@Component
public class FileChecker implements EntityContentChecker {

    @Autowired
    private CommonEntityChecker commonChecker;

    @Value("${checker.file-checker.enabled:false}")
    private boolean enabled;
    @Value("${checker.file-checker.lines.before:0}")
    private int linesBefore;
    @Value("${checker.file-checker.lines.after:0}")
    private int linesAfter;

    @Override
    public String getName() {
        return "file-checker";
    }

    @Override
    public CheckResult checkEntity(EntityWithContent entity) {
        // Each alternative needs an opening parenthesis after the name. The dot after Files is
        // unescaped, so it matches any character, and "Files write(" with a space also matches.
        String regex = "new\\s+File\\s*\\(|" +
                "new\\s+FileOutputStream\\s*\\(|" +
                "new\\s+FileInputStream\\s*\\(|" +
                "Files\\s*.\\s*createFile\\s*\\(|" +
                "Files\\s*.\\s*write\\s*\\(|" +
                "Files\\s*.\\s*newBufferedReader\\s*\\(|" +
                "Files\\s*.\\s*newBufferedWriter\\s*\\(|" +
                "Files\\s*.\\s*newInputStream\\s*\\(|" +
                "Files\\s*.\\s*newOutputStream\\s*\\(|" +
                "Files\\s*.\\s*newByteChannel\\s*\\(|" +
                "Files\\s*.\\s*createTempFile\\s*\\(";
        // Context is always requested; the line counts default to 0 when the properties are
        // absent.
        ContextSettings contextSettings = new ContextSettings(true, linesBefore, linesAfter);
        return commonChecker.checkByRegex(getName(), entity, regex, contextSettings);
    }

    @Override
    public boolean isEnabled() {
        return enabled;
    }
}
