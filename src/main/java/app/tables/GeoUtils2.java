/*
 * Spherical-earth geometry on LatLng points, treating the earth as a sphere of radius 6,371,009 m.
 * The public methods take and return degrees but work in radians in between. Distances come from
 * central angles, found through GeoMath's haversine helpers and multiplied by the radius. Areas
 * are per-edge spherical triangle terms summed and scaled by radius squared. The class keeps no
 * state and has only static members.
 */
package app.tables;

import com.google.android.gms.maps.model.LatLng;

import java.util.List;

 public class GeoUtils2 {

  

    private GeoUtils2(){}

  
    /**
     * Forward azimuth at from toward to, in degrees clockwise from north. From (0,0) to (0,1):
     * deltaLon > 0, so y > 0 and x = 0, and atan2 gives 90, due east. Identical points give
     * atan2(0,0) = 0.
     */
    public static double initialBearing(LatLng from, LatLng to){
        double fromLat=Math.toRadians(from.latitude);
        double fromLon=Math.toRadians(from.longitude);
        double toLat=Math.toRadians(to.latitude);
        double toLon=Math.toRadians(to.longitude);
        double deltaLon=toLon-fromLon;
        double y=Math.sin(deltaLon)*Math.cos(toLat);
        double x=Math.cos(fromLat)* Math.sin(toLat)-
                Math.sin(fromLat)*Math.cos(toLat)*Math.cos(deltaLon);
        double bearingDeg=Math.toDegrees(Math.atan2(y,x));
        return GeoMath.wrap(bearingDeg,-180,180);


    }

    /**
     * The distance is turned into an angle by dividing by the radius, so 1,000 m becomes about
     * 1.57e-4 rad. The point is then moved that angle along a great circle at bearingDeg.
     */
    public static LatLng destinationPoint(LatLng start,double distanceMeters,double bearingDeg) {
        double angularDistance=distanceMeters/6.371009E06;
        double bearingRad=Math.toRadians(bearingDeg);
        double lat1=Math.toRadians(start.latitude);
        double lon1=Math.toRadians(start.longitude);
        double sinLat2=Math.sin(lat1)*Math.cos(angularDistance)
                +Math.cos(lat1)*Math.sin(angularDistance)* Math.cos(bearingRad);
        double lat2 = Math.asin(sinLat2);
        double y=Math.sin(angularDistance)*
                Math.cos(lat1)*
                Math.sin(bearingRad);
        double x=Math.cos(angularDistance)-Math.sin(lat1)*sinLat2;
        // lon2 is not normalised, so near the antimeridian the result can lie outside -180..180
        // degrees.
        double lon2=lon1+Math.atan2(y,x);
        return new LatLng(Math.toDegrees(lat2),Math.toDegrees(lon2));

    }
   // Finds the start point from which travelling radiusMeters along bearingDeg ends at center; null if there is none.
   public static LatLng circleIntersection(LatLng center,
                                          double radiusMeters,
                                          double bearingDeg) {
       double bearingRadians=Math.toRadians(bearingDeg);
       double angular=radiusMeters/6.371009E06;
        // dX, dY and dZ are the components of the point reached by going that angle along the
        // bearing from latitude 0, longitude 0: dX toward the start point, dY northward and dZ
        // eastward.
        double dX=Math.cos(angular);
double dY=Math.sin(angular)*Math.cos(bearingRadians);
double dZ=Math.sin(angular)*Math.sin(bearingRadians);
double sinLatCenter=Math.sin(Math.toRadians(center.latitude));
       // Discriminant of the quadratic solved for the start latitude; when it is negative there is
       // no real root, so no start point exists.
       double docArgument=dY*dY*(dX*dX)+(dX*dX)*(dX*dX)-(dX*dX)*sinLatCenter*sinLatCenter;
       if(docArgument<0.0f){
           return null;
       }
     // The + root is tried first. atan2 returns values in (-π, π], so a latitude beyond ±π/2 means
     // zTop came out negative, and the - root is used instead.
     double zTop=(dY*sinLatCenter+Math.sqrt(docArgument))/(dX*dX+dY*dY);
     double yTop=(sinLatCenter-dY*zTop)/dX;
       double latTop=Math.atan2(yTop,zTop);
       if(latTop<-1.5707963267948966 || latTop>1.5707963267948966){
           latTop=Math.atan2(yTop,
                   (dY*sinLatCenter-Math.sqrt(docArgument))/(dX*dX+dY*dY));
       }
       if(latTop<-1.5707963267948966 || latTop>1.5707963267948966){
        return  null;
       }
     // The longitude is center's longitude minus the eastward turn that the bearing adds along the
     // way.
     double lonTop=Math.toRadians(center.longitude)-Math.atan2(dZ,dX*Math.cos(latTop)-dY*Math.sin(latTop));
    return  new LatLng(Math.toDegrees(latTop),Math.toDegrees(lonTop));

   }


    /**
     * Spherical linear interpolation along the great circle. Fraction 0 gives a = 1 and b = 0,
     * which returns from; fraction 1 returns to. Values outside 0..1 are not clamped and
     * extrapolate along the same circle.
     */
    public static LatLng interpolate(LatLng from,LatLng to,double fraction){
        double fromLat=Math.toRadians(from.latitude);
        double fromLon=Math.toRadians(from.longitude);
        double toLat=Math.toRadians(to.latitude);
        double toLon=Math.toRadians(to.longitude);



        double cosFromLet=Math.cos(fromLat);
        double cosToLet=Math.cos(toLat);
    double angularDistance=angularDistance(from,to);
    double sinAngularDistance=Math.sin(angularDistance);
    // A sine below 1e-6 means the points are almost the same or almost opposite. The weights would
    // then divide by nearly zero, so from is returned unchanged.
    if(sinAngularDistance<1E-06){
        return from;
    }
    double a=Math.sin((1.0f-fraction)*angularDistance)/sinAngularDistance;
        double b=Math.sin(fraction*angularDistance)/sinAngularDistance;
        double x=a*cosFromLet*Math.cos(fromLon)+b*cosToLet*Math.cos(toLon);
        double y=a*cosFromLet*Math.sin(fromLon)+b*cosToLet*Math.sin(toLon);
        double z=a*Math.sin(fromLat)+b*Math.sin(toLat);
        // atan2 against the horizontal length gives a latitude within ±90 degrees without first
        // normalising the blended vector.
        double lat=Math.atan2(z,Math.sqrt(x*x+y*y));
        double lon=Math.atan2(y,x);
        return  new LatLng(Math.toDegrees(lat),Math.toDegrees(lon));
    }


    /**
     * Angle in radians between two points, passed to GeoMath's haversine helpers with the
     * longitude difference as the third argument.
     */
    private static double centralAngle(double fromLatRad,
                                       double fromLonRad,
                                       double toLatRad,
                                       double toLonRad){
        return GeoMath.arcHav(GeoMath.havDistance(fromLatRad,
                toLatRad,fromLonRad-toLonRad));
    }



    public static double angularDistance(LatLng from,LatLng to){
        double fromLatRad=Math.toRadians(from.latitude);
        double fromLonRad=Math.toRadians(from.longitude);
        double toLatRad=Math.toRadians(to.latitude);
        double toLonRad=Math.toRadians(to.longitude);
        return centralAngle(fromLatRad,fromLonRad,toLatRad,toLonRad);
    }

    /**
     * Distance between two points in meters.
     */
    public static double distance(LatLng a, LatLng b) {
        // An angle of 0.001 rad gives about 6,371 m.
        return angularDistance(a, b) * 6.371009E06;
    }


    /**
     * Fewer than two points give 0. The loop starts at element 0, so its first term measures the
     * first point against itself and adds nothing.
     */
    public static double pathLength(List<LatLng> path){
        if(path.size()<2){
            return 0.0f;
        }
        double total=0.0f;
        LatLng prev=path.get(0);
        double prevLatRad=Math.toRadians(prev.latitude);
        double prevLonRad=Math.toRadians(prev.longitude);
        for(LatLng point:path){
            double latRad=Math.toRadians(point.latitude);
            double lonRad=Math.toRadians(point.longitude);
            total+=centralAngle(prevLatRad,prevLonRad,latRad,lonRad);
            prevLatRad=latRad;
            prevLonRad=lonRad;
        }
        return total*6.371009E06;
    }

    /**
     * The absolute value makes the result independent of ring orientation, which only sets the
     * sign of signedArea.
     */
    public static double polygonArea(List<LatLng> ring){
        return Math.abs(signedArea(ring));
    }
public static double signedArea(List<LatLng> ring){
        return ringArea(ring,6.371009E06);
}
    /**
     * The ring is closed implicitly: the last point starts as previous, so the edge from last to
     * first is counted and the first point need not repeat. Each latitude becomes tan((π/2 -
     * lat)/2), the tangent of half the colatitude, so the equator maps to 1 and the north pole to
     * 0.
     */
    public static double ringArea(List<LatLng> ring,double radius){
        int n=ring.size();
        if(n<3){
            return 0.0;
        }
        double total=0.0f;
        LatLng previous=ring.get(n-1);
        double tanPrev=Math.tan((1.5707963267948966-Math.toRadians(previous.latitude))/2.0);
        double phiPrev=Math.toRadians(previous.longitude);
        for(LatLng point:ring){
            double tan=Math
                    .tan((1.5707963267948966-Math.toRadians(point.latitude))/2.0);
            double phi=Math.toRadians(point.longitude);
            total+=areaTerm(tan,phi,tanPrev,phiPrev);
            tanPrev=tan;
            phiPrev=phi;
        }
        return total*(radius*radius);
    }


    /**
     * Signed area, on a unit sphere, of the triangle formed by the north pole and one edge. For
     * two equator points (tan = 1) 90 degrees apart: num = 1 and den = 1, so 2*atan2(1,1) = π/2,
     * one eighth of the sphere's 4π.
     */
    private static double areaTerm(double tan1,double phi1,double tan2,double phi2){
        double dlon=phi1-phi2;
        double num=tan1*tan2*Math.sin(dlon);
        double den=1.0f+tan1*tan2*Math.cos(dlon);
        return 2.0f*Math.atan2(num,den);
    }
}
