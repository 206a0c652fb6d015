// Stand-in for the FineReport report server (the host): its part in one request, started from the README.
package com.fr.web;

import java.io.File;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.io.FileUtils;

import com.fr.base.Env;
import com.fr.base.FRContext;
import com.fr.main.TemplateWorkBook;
import com.fr.main.impl.WorkBook;
import com.fr.web.core.Reportlet;
import com.fr.web.request.ReportletRequest;
import com.gtis.plat.service.PropertiesPlatform;
import com.gtis.plat.vo.UserInfo;
import com.gtis.spring.Container;
import com.gtis.web.SessionUtil;

public class ReportServer {
	// args: the reportlet's class name, then the request's name=value parameters; -DuserId sets the session user
	public static void main(String[] args) throws Exception {
		Map<String, Object> parameters = new HashMap<String, Object>();
		for (int i = 1; i < args.length; i++) {
			String[] pair = args[i].split("=", 2);
			parameters.put(pair[0], pair[1]);
		}
		Env env = new Env(System.getProperty("env", "target/env/"));
		TemplateWorkBook workbook = serve(env, new File(System.getProperty("sample", "stubs/sample")), System.getProperty("userId", ""), args[0], parameters);
		if (workbook == null) {
			System.out.println("No workbook came back.");
		} else {
			((WorkBook) workbook).export(System.out);
			System.out.println();
		}
	}

	// the templates (*.cpt) of the sample folder go to the env's reportlets, its platform.properties stands in for the platform's database
	public static TemplateWorkBook serve(Env env, File sample, String userId, String reportlet, Map<String, Object> parameters) throws Exception {
		FRContext.setCurrentEnv(env);
		for (File template : FileUtils.listFiles(sample, new String[] { "cpt" }, true)) {
			OutputStream out = env.writeBean(sample.toURI().relativize(template.toURI()).getPath(), "reportlets");
			try {
				FileUtils.copyFile(template, out);
			} finally {
				out.close();
			}
		}
		PropertiesPlatform platform = new PropertiesPlatform(new File(sample, "platform.properties"));
		for (String name : new String[] { "SysAuthorService", "SysWorkFlowInstanceService", "TaskService", "SysUserServiceImpl" }) {
			Container.registerBean(name, platform);
		}
		for (String name : platform.list("requiredFieldsBeans")) {
			Container.registerBean(name, platform);
		}
		SessionUtil.setCurrentUser(userId.length() > 0 ? new UserInfo(userId) : null);
		return ((Reportlet) Class.forName(reportlet).newInstance()).createReport(new ReportletRequest(parameters));
	}
}
