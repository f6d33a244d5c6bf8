/*
 * Gathers framework details from the injected contributor into a built Info object and serializes
 * its details map to JSON text under the key eb_frameworkInfos. The JSON can go to CosmicCache, or
 * into a static map that is rebuilt on each call. The static finished flag is cleared while that
 * map is being rebuilt and set again afterwards, so other code can tell whether the last rebuild
 * completed.
 */
package kd.ebg.aqap.mservice.boot.configuration;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.serializer.SerializerFeature;

import java.util.Map;
import java.util.concurrent.TimeUnit;

import kd.ebg.aqap.common.framework.info.FrameworkInfoContributor;
import kd.ebg.aqap.common.framework.info.Info;
import kd.ebg.egf.common.cache.CosmicCache;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Configuration;

@Configuration
public class FrameworkInfoConfiguration {

    @Autowired
    private FrameworkInfoContributor contributor;

    public static final String BANK_FRAMEWORK_INFO_KEY = "eb_frameworkInfos";

    private static Map<String, String> frameworkInfoMap = null;

    private static boolean finished;

    public static boolean isFinished() {
        return finished;
    }

    public static void setFinished(boolean finished) {
        FrameworkInfoConfiguration.finished = finished;
    }

    /**
     * Uses putIfAbsent, so an entry already cached under the key is left as it is and never
     * refreshed here; a new entry expires after 3650 days.
     */
    public void frameworkInfoToRedis() {
        Info.Builder builder = new Info.Builder();
        //由贡献者填充框架信息
        contributor.contribute(builder);

        //build()创建一个新的 Info 对象
        Info info = builder.build();
        CosmicCache.putIfAbsentWithExpire(BANK_FRAMEWORK_INFO_KEY, JSON.toJSONString(info.getDetails(), SerializerFeature
                .DisableCircularReferenceDetect), 3650, TimeUnit.DAYS);
    }

    public Map<String, String> frameworkInfoToMap() {
        // Cleared first so that isFinished reports false until setFrameworkInfoToMap has replaced
        // the shared map; it is set back to true only if every step succeeds.
        setFinished(false);
        Info.Builder builder = new Info.Builder();
        //由贡献者填充框架信息
        contributor.contribute(builder);
        //build()创建一个新的 Info 对象
        Info info = builder.build();
        setFrameworkInfoToMap(info);
        setFinished(true);

        return frameworkInfoMap;
    }

    /**
     * Replaces the static map with a fresh instance on each call, so any earlier reference held by
     * callers no longer sees later updates; the map holds exactly one entry.
     */
    public static Map<String, String> setFrameworkInfoToMap(Info info) {
        frameworkInfoMap = new FrameworkInfoMap<>(2048);
        //取出build()结果中的属性details中的值
        frameworkInfoMap.put(BANK_FRAMEWORK_INFO_KEY, JSON.toJSONString(info.getDetails(),
                SerializerFeature.DisableCircularReferenceDetect));

        return frameworkInfoMap;
    }

    public Info getFrameworkInfo() {
        Info.Builder builder = new Info.Builder();
        //由贡献者填充框架信息
        contributor.contribute(builder);
        //build()创建一个新的 Info 对象
        return builder.build();
    }

    public Map<String, String> getFrameworkInfoMap() {
        return frameworkInfoMap;
    }
}
