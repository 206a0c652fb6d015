/*
 * Runs the AnthorCpt and PrintCpt reportlets through ReportServer.serve, one request per report()
 * call, then checks the exported template XML and the cache files they leave in the env folder.
 * Each test gets its own copy of stubs/sample and an empty env folder, so a cache file written by
 * one request is seen only by later requests in the same test. The parameters name the template
 * (cpturl) and the task, process, role and print flags, and the userId argument gives the session
 * user.
 */
package com.fr.function;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.io.FileUtils;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.fr.base.Env;
import com.fr.main.TemplateWorkBook;
import com.fr.main.impl.WorkBook;
import com.fr.web.ReportServer;

// 两个reportlet经由ReportServer（报表服务器的替身）按请求创建，读取返回的模板和缓存文件
public class ReportletsTest {
	/**
	 * JUnit makes a new folder before each test and deletes it after that test.
	 */
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();
	private File sample;
	private String envPath;

	@Before
	public void setUp() throws Exception {
		sample = folder.newFolder("sample");
		// A per-test copy lets a test add templates, as cacheNameMarksMulFolderAndYqlxx does,
		// without changing stubs/sample.
		FileUtils.copyDirectory(new File("stubs/sample"), sample);
		// The path must end in a separator, because Env appends "\" plus the dir to it.
		envPath = folder.newFolder("env").getPath() + "/";
	}

	/**
	 * Each argument must be name=value with a non-empty value; split("=") drops a trailing empty
	 * part, so "x=" throws, and any text after a second '=' is lost.
	 */
	private String report(String reportlet, String userId, String... parameters) throws Exception {
		Map<String, Object> map = new HashMap<String, Object>();
		for (String parameter : parameters) {
			map.put(parameter.split("=")[0], parameter.split("=")[1]);
		}
		// An empty userId makes serve set no session user, so report("AnthorCpt", "", ...) runs as
		// a request with nobody logged in.
		TemplateWorkBook workbook = ReportServer.serve(new Env(envPath), sample, userId, "com.fr.function." + reportlet, map);
		if (workbook == null) {
			return null;
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		((WorkBook) workbook).export(out);
		return out.toString("UTF-8");
	}

	private File file(String name) {
		// Joined the way Env joins path, dir and name, so the test reaches the same file the
		// reportlet wrote, whether or not the system reads "\" as a separator.
		return new File(envPath + name);
	}

	@Test
	public void printTagOpensPerUserCopy() throws Exception {
		assertTrue(report("AnthorCpt", "1", "printTag=1", "cpturl=demo/form").contains("applicant"));
		// The first request wrote this copy; editing it proves that the second request serves the
		// copy, not the template.
		File copy = file("\\cache\\demo\\1_form.cpt");
		FileUtils.write(copy, FileUtils.readFileToString(copy, "UTF-8").replace("applicant", "copied"), "UTF-8");
		assertTrue(report("AnthorCpt", "1", "printTag=1", "cpturl=demo/form").contains("copied"));
	}

	@Test
	public void taskPermissionsAreAppliedAndCached() throws Exception {
		String report = report("AnthorCpt", "1", "cpturl=demo/form", "taskid=T1", "proid=P1", "rid=R1");
		assertTrue(report.contains("<WidgetName name=\"applicant\"/><WidgetAttr disabled=\"true\"/>"));
		assertTrue(report.contains("<WidgetName name=\"amount\"/><WidgetAttr invisible=\"true\"/>"));
		assertTrue(report.contains("<WidgetName name=\"remark\"/><WidgetAttr/>"));
		assertFalse(report.contains("提交"));
		assertTrue(report.contains("打印"));
		File cache = file("\\cache\\WF1_AD1_R1_P1_form.cpt");
		FileUtils.write(cache, "<WorkBook><Report>cached</Report></WorkBook>", "UTF-8");
		// This request is the same as the first, so the file written above is served in place of
		// the permissions being worked out again.
		assertTrue(report("AnthorCpt", "1", "cpturl=demo/form", "taskid=T1", "proid=P1", "rid=R1").contains("cached"));
		// 另一角色不得到R1的缓存权限
		assertTrue(report("AnthorCpt", "1", "cpturl=demo/form", "taskid=T1", "proid=P1", "rid=R2").contains("<WidgetName name=\"applicant\"/><WidgetAttr/>"));
	}

	@Test
	public void requiredFieldsGetBackground() throws Exception {
		String report = report("AnthorCpt", "1", "cpturl=demo/form", "taskid=T1", "proid=P1", "rid=R1", "ywType=RequiredFieldsService");
		assertTrue(report.contains("<C c=\"1\" r=\"1\" background=\"#fcf7c7\">"));
		assertTrue(report.contains("<C c=\"1\" r=\"2\" background=\"#fcf7c7\">"));
		assertFalse(report.contains("r=\"0\" background"));
		assertTrue(FileUtils.readFileToString(file("\\cache\\WF1_AD1_R1_P1_form.cpt"), "UTF-8").contains("background=\"#fcf7c7\""));
		System.setProperty("RequiredField.bgcolor", "#ff0000");
		try {
			// The cache from the first request already holds the old colour and would be served,
			// so it is removed before the colour is changed.
			file("\\cache\\WF1_AD1_R1_P1_form.cpt").delete();
			assertTrue(report("AnthorCpt", "1", "cpturl=demo/form", "taskid=T1", "proid=P1", "rid=R1", "ywType=RequiredFieldsService").contains("r=\"2\" background=\"#ff0000\""));
		} finally {
			// The property is JVM-wide, so it is cleared to keep it from reaching later tests.
			System.clearProperty("RequiredField.bgcolor");
		}
	}

	@Test
	public void withoutTaskTheTemplateAsItIs() throws Exception {
		String template = report("AnthorCpt", "", "cpturl=demo/form");
		assertTrue(template.contains("<WidgetName name=\"applicant\"/><WidgetAttr/>") && template.contains("提交"));
		// 活动没有定义、或没有登录用户时，同样返回模板本身
		assertEquals(template, report("AnthorCpt", "1", "cpturl=demo/form", "taskid=T2", "proid=P1", "rid=R1"));
		assertEquals(template, report("AnthorCpt", "", "printTag=1", "cpturl=demo/form"));
		assertEquals(template, report("PrintCpt", "", "cpturl=demo/form"));
		// None of these requests may create a cache or print cache folder.
		assertFalse(file("\\cache").exists() || file("\\cache\\demo\\").exists() || file("\\printCache\\demo\\").exists());
	}

	@Test
	public void printCptOpensPerUserPrintCache() throws Exception {
		assertTrue(report("PrintCpt", "1", "cpturl=demo/form").contains("applicant"));
		assertTrue(file("\\printCache\\demo\\zhangsan_1_form.cpt").exists());
		report("PrintCpt", "2", "cpturl=demo/form");
		File copy = file("\\printCache\\demo\\2_form.cpt");
		// The test writes this file itself; the next request for user 2 must return it unchanged.
		FileUtils.write(copy, "<WorkBook><Report>copied</Report></WorkBook>", "UTF-8");
		assertTrue(report("PrintCpt", "2", "cpturl=demo/form").contains("copied"));
	}

	@Test
	public void instanceByWiidElseByProid() throws Exception {
		// Given wiid W1 the cache name starts WF1; given only proid P2 it starts WF2, so a wiid
		// takes precedence over the proid.
		report("AnthorCpt", "1", "cpturl=demo/form", "taskid=T1", "wiid=W1", "proid=P2", "rid=R1");
		assertTrue(file("\\cache\\WF1_AD1_R1_P2_form.cpt").exists());
		report("AnthorCpt", "1", "cpturl=demo/form", "taskid=T1", "proid=P2", "rid=R1");
		assertTrue(file("\\cache\\WF2_AD1_R1_P2_form.cpt").exists());
	}

	@Test
	public void cacheNameMarksMulFolderAndYqlxx() throws Exception {
		// With the template under demo/mul and isYqlxx=true, the cache name ends "_mul_yform.cpt"
		// instead of "_form.cpt".
		FileUtils.copyFile(new File(sample, "demo/form.cpt"), new File(sample, "demo/mul/form.cpt"));
		assertTrue(report("AnthorCpt", "1", "cpturl=demo/mul/form", "taskid=T1", "proid=P1", "rid=R1", "isYqlxx=true").contains("disabled"));
		assertTrue(file("\\cache\\WF1_AD1_R1_P1_mul_yform.cpt").exists());
	}

	@Test
	public void ywTypeWithoutBeanLeavesCellsAlone() throws Exception {
		// serve registers only the beans listed under requiredFieldsBeans, so this ywType finds no
		// bean; the permissions still apply, but neither the output nor the cache gets a
		// background.
		String report = report("AnthorCpt", "1", "cpturl=demo/form", "taskid=T1", "proid=P1", "rid=R1", "ywType=NoSuchService");
		assertTrue(report.contains("disabled") && !report.contains("background"));
		assertFalse(FileUtils.readFileToString(file("\\cache\\WF1_AD1_R1_P1_form.cpt"), "UTF-8").contains("background"));
	}

	@Test
	public void missingTemplateGivesNull() throws Exception {
		// A cpturl with no template gives null from both reportlets, with or without a user.
		assertNull(report("AnthorCpt", "", "cpturl=demo/none"));
		assertNull(report("PrintCpt", "1", "cpturl=demo/none"));
	}
}
