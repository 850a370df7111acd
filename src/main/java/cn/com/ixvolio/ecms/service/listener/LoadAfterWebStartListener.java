/*
 * Runs one-time startup work each time the Spring context publishes a refresh event, after the
 * ServletContext has been injected. It registers the Bouncy Castle JCA provider and publishes the
 * global configuration object to application scope, using bean instances that a static initializer
 * could not reach.
 */
package cn.com.ixvolio.ecms.service.listener;

import cn.com.ixvolio.ecms.globe.GlobalConfigLoader;

import java.security.Security;

import javax.servlet.ServletContext;

import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.ApplicationListener;
import org.springframework.context.event.ContextRefreshedEvent;
import org.springframework.stereotype.Service;

@Service
public class LoadAfterWebStartListener implements ApplicationListener<ContextRefreshedEvent> {
    @Autowired
    private ServletContext servletContext;

    //用于在WEB容器启动后完成各类配置数据的载入和填充，这些操作大部分都是不能放在static块中，因为需要使用
    //一些已经通过spring装载的类实例来完成操作
    public void onApplicationEvent(ContextRefreshedEvent contextRefreshedEvent) {
        System.out.println("loading on application event after web start......");

        //注册bc的安全提供包
        Security.addProvider(new BouncyCastleProvider());

        //加载全局配置并放入ServletContext
        GlobalConfigLoader globalConfigLoader = GlobalConfigLoader.getInstance();
        // Stored under the key "config", so JSP pages and other web components can read the loader
        // from application scope.
        servletContext.setAttribute("config", globalConfigLoader);
    }
}
