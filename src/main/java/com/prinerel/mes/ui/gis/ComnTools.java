/*
 * Reads server.properties from this class's package on every call and returns the value for one
 * key; a missing key or any failure while loading yields null.
 */
package com.prinerel.mes.ui.gis;

import java.io.InputStream;
import java.util.Properties;

public class ComnTools {
	public static void main(String[] args) { //测试用
		System.out.println(new ComnTools().getPropers("serverurl"));
	}
	
	
    // 读取属性文件方法
    public String getPropers(String name){
        try {
        InputStream in = getClass().getResourceAsStream("server.properties");
        Properties p = new Properties();
    	p.load(in);
        in.close();
        
        return p.getProperty(name);
        } catch (Exception e) {
        e.printStackTrace();
        }
		// Reached only after an exception, including when the resource cannot be found.
		return null;
    }
    
    
}
