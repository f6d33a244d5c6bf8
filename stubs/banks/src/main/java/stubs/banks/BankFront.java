// Stand-in program for the banks' front machines: starts every stand-in of this package on the
// ports that the settings' bank logins name. Not a bank's software.
package stubs.banks;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.HashSet;
import java.util.Set;

import org.springframework.beans.factory.config.BeanDefinition;
import org.springframework.context.annotation.ClassPathScanningCandidateComponentProvider;
import org.springframework.core.type.filter.AssignableTypeFilter;

public class BankFront {

    public static void main(String[] args) throws Exception {
        JSONObject settings = settings();
        JSONArray logins = settings.getJSONArray("ebg_bank_login");
        ClassPathScanningCandidateComponentProvider scanner = new ClassPathScanningCandidateComponentProvider(false);
        scanner.addIncludeFilter(new AssignableTypeFilter(BankStandIn.class));
        Set<String> started = new HashSet<>();
        for (BeanDefinition definition : scanner.findCandidateComponents("stubs.banks")) {
            Class<?> type = Class.forName(definition.getBeanClassName());
            BankStandIn probe = (BankStandIn) type.getDeclaredConstructor().newInstance();
            for (int i = 0; logins != null && i < logins.size(); i++) {
                JSONObject login = logins.getJSONObject(i);
                String port = login.getString("port");
                if (probe.bankVersions().contains(login.getString("bankversionid")) && started.add(type.getName() + ":" + port)) {
                    BankStandIn standIn = (BankStandIn) type.getDeclaredConstructor().newInstance();
                    standIn.load(settings, login);
                    standIn.start(Integer.parseInt(port));
                    System.out.println(type.getSimpleName() + " listens on 127.0.0.1:" + standIn.port());
                }
            }
        }
        Thread.currentThread().join();
    }

    static JSONObject settings() throws Exception {
        String path = System.getProperty("ebg.settings");
        if (path != null) {
            return JSON.parseObject(new String(Files.readAllBytes(Paths.get(path)), StandardCharsets.UTF_8));
        }
        try (InputStream in = BankFront.class.getClassLoader().getResourceAsStream("ebg-settings.json")) {
            return in == null ? new JSONObject() : JSON.parseObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
        }
    }
}
