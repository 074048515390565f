/*
 * Flags references to configured package prefixes in entity content, then drops those under
 * excluded prefixes. The regex built from the included packages names the captured dotted name
 * "key". It is matched with context through CommonEntityChecker. filterCheckerKeys then keeps only
 * keys that pass isCheckedPackage and recomputes the pass flag from what remains.
 */
package com.dorsadex.urt.analysis.checkers;

import com.dorsadex.urt.db.EntityWithContent;

import java.util.List;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Component;

@Component
public class PackageChecker implements EntityContentChecker {

    @Autowired
    private CommonEntityChecker commonChecker;
    /**
     * Both lists come from comma-split properties with no default, so startup fails if either
     * property is missing. Spaces around commas stay in the entries.
     */
    @Value("#{'${checker.package-checker.included.packages}'.split(',')}")
    private List<String> includedPackages;
    @Value("#{'${checker.package-checker.excluded.packages}'.split(',')}")
    private List<String> excludedPackages;
    /**
     * This checker and PluginChecker default to enabled when the property is absent, unlike the
     * others.
     */
    @Value("${checker.package-checker.enabled:true}")
    private boolean enabled;
    @Value("${checker.package-checker.context.lines.before:0}")
    private int linesBefore;
    @Value("${checker.package-checker.context.lines.after:0}")
    private int linesAfter;

    @Override
    public String getName() {
        return "package-checker";
    }

    @Override
    public CheckResult checkEntity(EntityWithContent entity) {
        String regex = prepareRegex();
        ContextSettings contextSettings = new ContextSettings(true, linesBefore, linesAfter);
        CheckResult result = commonChecker.checkByRegex(getName(), entity, regex, contextSettings);
        return result.filterCheckerKeys(this::isCheckedPackage);
    }

    @Override
    public boolean isEnabled() {
        return enabled;
    }

    private String prepareRegex() {
        String classChar = "[a-zA-Z_$][a-zA-Z\\d_$]*";
        String classEndingRegex = String.format("(%1$s\\.)*%1$s", classChar);
        String joinedPackages = includedPackages.stream()
                .map(Pattern::quote)
                .collect(Collectors.joining("|"));
        // With included packages com.a and org.b, a name needs whitespace before it, one quoted
        // prefix, an optional dot and dotted identifiers. So " com.a.Foo" captures com.a.Foo, and
        // " com.ab.Foo" matches too, because the dot is optional.
        String regex = String.format("\\s(?<key>(%s)\\.?%s)", joinedPackages, classEndingRegex);
        return regex;
    }

    /**
     * Prefix test by startsWith: excluding com.a also rejects com.ab.Foo.
     */
    private boolean isCheckedPackage(String importStatement) {
        for (String pack : excludedPackages) {
            if (importStatement.startsWith(pack)) return false;
        }
        return true;
    }
}
