/*
 * Serves a print template from a per-user copy kept under the printCache folder, creating that
 * copy from the reportlets folder on first use. createReport builds the cache path from the cpturl
 * parameter and the logged-in user, checks with AnthorCpt.checkInFolder that both paths stay
 * inside their base folders, copies the source if needed and loads it with
 * readCacheTemplateWorkBook. Without a logged-in user, or when loading yields nothing, the
 * template is read directly.
 */
package com.fr.function;

import com.fr.base.Env;
import com.fr.base.FRContext;
import com.fr.base.io.XMLEncryptUtils;
import com.fr.general.FRLogManager;
import com.fr.general.Inter;
import com.fr.general.ModuleContext;
import com.fr.io.TemplateWorkBookIO;
import com.fr.main.TemplateWorkBook;
import com.fr.main.impl.WorkBook;
import com.fr.report.module.EngineModule;
import com.fr.stable.StringUtils;
import com.fr.web.WebletException;
import com.fr.web.core.Reportlet;
import com.fr.web.request.ReportletRequest;
import com.gtis.plat.service.SysUserService;
import com.gtis.plat.vo.PfUserVo;
import com.gtis.spring.Container;
import com.gtis.web.SessionUtil;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.util.Map;

import org.apache.commons.io.FileUtils;

public class PrintCpt extends Reportlet{
	
	/**
	 * Base folder for the print copies, separate from AnthorCpt's cache folder.
	 */
	public static final String CACHE_PATH="printCache";
	SysUserService sysUserService = (SysUserService)Container.getBean("SysUserServiceImpl");
	
    /**
     * Exceptions, including a path outside the allowed folders, are printed, and the method
     * returns whatever workbook it had, possibly null.
     */
    public TemplateWorkBook createReport(ReportletRequest reportletRequest) throws WebletException {
		TemplateWorkBook workbook = null;
        Env oldEnv = FRContext.getCurrentEnv();
        String cpturl =  reportletRequest.getParameter("cpturl")==null?"":reportletRequest.getParameter("cpturl").toString();
		try{
				String userId = "";
				if(SessionUtil.getCurrentUser()!=null){
					userId=SessionUtil.getCurrentUser().getId();
				}						
				if(StringUtils.isNotBlank(userId)){
						PfUserVo pfUserVo = sysUserService.getUserVo(userId);
						if(cpturl.indexOf("/")>-1){
							cpturl = cpturl.replace("/", "\\");
						}
						String relativePath = "";
						if(cpturl.indexOf("\\")>-1){
							relativePath = cpturl.substring(0,cpturl.lastIndexOf("\\"));
						}
						
						String cptName = cpturl.substring(cpturl.lastIndexOf("\\")+1,cpturl.length());
						String cacheFileName = "";
						// The login name, when present, leads the cache name; e.g. cpturl
						// "dir/sub/form", user id u1 and login name op1 give
						// printCache\dir\sub\op1_u1_form.cpt, or u1_form.cpt when the user record
						// has no login name.
						if(pfUserVo!=null&&StringUtils.isNotBlank(pfUserVo.getLoginName())){
							cacheFileName = pfUserVo.getLoginName()+"_"+userId+"_"+cptName+".cpt"; //创建缓存cpt
						}else{
							cacheFileName = userId+"_"+cptName+".cpt";
						}
						File file = new File(oldEnv.getPath()+"\\"+CACHE_PATH+"\\"+relativePath+"\\"+cacheFileName);
						String sourceFilePath="";
						if(cpturl.indexOf("\\")>-1){
							sourceFilePath = oldEnv.getPath()+"\\reportlets"+"\\"+cpturl;
						}else{
							sourceFilePath = oldEnv.getPath()+"\\reportlets"+"\\"+cpturl;
						}
					    File sourceFile =new File(sourceFilePath+".cpt");
					    AnthorCpt.checkInFolder(sourceFile,oldEnv.getPath()+"\\reportlets");
					    AnthorCpt.checkInFolder(file,oldEnv.getPath()+"\\"+CACHE_PATH);
					    
						File filePath =new File(oldEnv.getPath()+"\\"+CACHE_PATH+"\\"+relativePath+"\\");
						if(!filePath.exists())
						  filePath.mkdirs();
						
						// An existing copy is kept, so each user's print copy stays unchanged
						// through later edits to the source until it is removed.
						if(!file.exists()){			
							FileUtils.copyFile(sourceFile, file);
						}
					workbook = readCacheTemplateWorkBook(oldEnv,cacheFileName,relativePath);		
				}
			if (workbook == null) {
			    workbook = TemplateWorkBookIO.readTemplateWorkBook(oldEnv,cpturl+".cpt");
			}
		} catch (Exception e) {
			    e.printStackTrace();
		}
    	return workbook;
	}
	 /**
	  * Works like AnthorCpt.readCacheTemplateWorkBook, except that the file is read from the
	  * printCache subfolder named by relativePath, so fileName carries no folder part; with an
	  * empty relativePath the folder is printCache followed by a backslash.
	  */
	 public static TemplateWorkBook readCacheTemplateWorkBook(Env env, String fileName, String relativePath) throws Exception {
			if (fileName == null) {
			            return null;
			        }

			        WorkBook workBook = null;
			        FRLogManager.declareResourceReadStart( fileName);
			        ModuleContext.startModule(EngineModule.class.getName());
			        try {
			            InputStream inputStream = env.readBean(fileName, CACHE_PATH+"\\"+relativePath);
			            if (inputStream == null) {
			                throw new FileNotFoundException(Inter.getLocText("NS_exception_noTemplate")+":" + fileName);
			            }

			            //读取的文件格式可能不是cpt
			            if (fileName.endsWith(".cpt")) {
			                workBook = new WorkBook();
			                workBook.readStream(XMLEncryptUtils.decodeInputStream(inputStream));
			            } else if (fileName.endsWith(".xls")) { //也可能是xls和xlsx
			                Class importerClass = Class.forName("com.fr.io.importer.ExcelReportImporter");
			                workBook = (WorkBook) importerClass.getMethod("generateWorkBookByStream", new Class[]{InputStream.class})
			                        .invoke(importerClass.newInstance(), new Object[]{inputStream});
			            } else if (fileName.endsWith(".xlsx")) {
			                Class importerClass = Class.forName("com.fr.io.importer.Excel2007ReportImporter");
			                workBook = (WorkBook) importerClass.getMethod("generateWorkBookByStream", new Class[]{InputStream.class})
			                        .invoke(importerClass.newInstance(), new Object[]{inputStream});
			            }
			            inputStream.close();
			        } catch (Exception e) {
			            throw FRLogManager.createLogPackedException(e);
			        } finally {
			            FRLogManager.declareResourceReadEnd();
			        }

			        return workBook;
			}
	
	@SuppressWarnings("rawtypes")
	public void setParameterMap(Map parameterMap) {
	}
	public void setTplPath(String tplPath) {
	}


}
