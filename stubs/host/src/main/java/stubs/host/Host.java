// Stand-in for the platform that hosts the program: it starts the program the way the platform
// would and calls its services with the requests given. Not the platform's software.
package stubs.host;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Future;

import kd.bos.context.RequestContext;
import kd.ebg.aqap.mservice.boot.EBServiceBoot;
import kd.ebg.aqap.servicehelper.ServiceFactory;

/**
 * Usage: Host service request.json [service request.json ...]. The pair "job class" instead runs
 * that scheduled job once, as the platform's scheduler would: execute(requestContext, params) with
 * the tenant's request context and no parameters. The tenant is the system property ebg.tenant
 * (default: the customer of the shipped settings).
 */
public class Host {

    public static void main(String[] args) throws Exception {
        RequestContext.get().setTenantId(System.getProperty("ebg.tenant", "100001"));
        EBServiceBoot.start();
        for (int i = 0; i + 1 < args.length; i += 2) {
            if ("job".equals(args[i])) {
                Object job = Class.forName(args[i + 1]).getDeclaredConstructor().newInstance();
                job.getClass().getMethod("execute", RequestContext.class, Map.class).invoke(job, RequestContext.get(), new HashMap<String, Object>());
                System.out.println("job " + args[i + 1] + " done");
                continue;
            }
            String data = new String(Files.readAllBytes(Paths.get(args[i + 1])), StandardCharsets.UTF_8);
            System.out.println(call(args[i], data));
        }
        System.exit(0);
    }

    static String call(String serviceName, String data) throws Exception {
        Object service;
        try {
            service = ServiceFactory.getService(serviceName);
        } catch (RuntimeException e) {
            return e.getMessage();
        }
        Object result = service.getClass().getMethod("invoke", String.class).invoke(service, data);
        return String.valueOf(result instanceof Future ? ((Future<?>) result).get() : result);
    }
}
