/* 替身服务器的服务: 生产实绩, 库存, 值班, 重点工程, 月计划 (issues 3, 4), from the data set held here. */
package messerver;

import java.util.Map;

class ProductionServices {
	static void register(Map<String, MesServer.Service> services) {
	}
}
