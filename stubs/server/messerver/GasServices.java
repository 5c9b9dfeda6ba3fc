/* 替身服务器的服务: 瓦斯日报, 瓦斯调度台帐, 抽采日报 (issue 6), from the data set held here. */
package messerver;

import java.util.Map;

class GasServices {
	static void register(Map<String, MesServer.Service> services) {
	}
}
