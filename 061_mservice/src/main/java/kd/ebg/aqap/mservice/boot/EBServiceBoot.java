package kd.ebg.aqap.mservice.boot;

import java.nio.charset.StandardCharsets;

import kd.ebg.aqap.mservice.boot.configuration.FrameworkInfoConfiguration;
import kd.ebg.aqap.mservice.boot.handler.EBServiceHandlerContainer;

import org.springframework.context.annotation.AnnotationConfigApplicationContext;

/**
 * The program's start: builds the Spring context over the program's packages, fills the framework
 * info from the registered banks and loads the service handlers (an external handler file may be
 * named by the system property ebg.handler).
 */
public class EBServiceBoot {

    private static AnnotationConfigApplicationContext context;

    public static synchronized void start() {
        if (context != null) {
            return;
        }
        context = new AnnotationConfigApplicationContext("kd.ebg");
        context.getBean(FrameworkInfoConfiguration.class).frameworkInfoToMap();
        EBServiceHandlerContainer.init(System.getProperty("ebg.handler"), StandardCharsets.UTF_8);
    }
}
