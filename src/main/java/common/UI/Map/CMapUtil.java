/*
 * Computes great-circle distances in kilometres with the haversine formula, from raw latitude and
 * longitude in degrees or from two Location objects.
 */
package common.UI.Map;

import android.location.Location;

public class CMapUtil {
	/**
	 * Mean Earth radius in km; it sets the unit of both distance results.
	 */
	public static final int 	EARTHS_RADIUS = 6371;		//지구반경(km)
	public static final double 	DISTANCE_LIMIT = 3.0;		//표시할 지점의 반경
	public static final double 	GPS_FROM_GP_UNIT = 1e6;

	//위치정보를 넣어서 서로간의 거리를 측정한다.
	public double distance(double srcLatitude, double srcLongitude, double destLatitude, double destLongitude) {
		// Degree differences are converted to radians; a is the haversine of the central angle and
		// c is the angle itself, scaled by the radius. For example, two points one degree of
		// latitude apart on one meridian give c = π/180, about 111.19 km.
		double dLat = Math.toRadians((destLatitude - srcLatitude));
		double dLon = Math.toRadians((destLongitude - srcLongitude));
		double a = Math.sin(dLat/2) * Math.sin(dLat/2) + Math.cos(Math.toRadians(srcLatitude)) * Math.cos(Math.toRadians(destLatitude)) * Math.sin(dLon/2) * Math.sin(dLon/2);
		double c = 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1-a));
		return EARTHS_RADIUS * c;
	}
	
	//위치정보를 넣어서 서로간의 거리를 측정한다.
	public double distance(Location locationCurrent, Location locationDest) {
		// Same computation, taking the coordinates from the two Location objects; swapping the
		// arguments gives the same result.
		double dLat = Math.toRadians((locationDest.getLatitude() - locationCurrent.getLatitude()));
		double dLon = Math.toRadians((locationDest.getLongitude() - locationCurrent.getLongitude()));
		double a = Math.sin(dLat/2) * Math.sin(dLat/2) + Math.cos(Math.toRadians(locationCurrent.getLatitude())) * Math.cos(Math.toRadians(locationDest.getLatitude())) * Math.sin(dLon/2) * Math.sin(dLon/2);
		double c = 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1-a));
		return EARTHS_RADIUS * c;
	}
}
