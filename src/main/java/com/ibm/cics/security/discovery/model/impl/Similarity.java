package com.ibm.cics.security.discovery.model.impl;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.SubMonitor;

/**
 * Static helpers that group AccessVectors either by exact equality or by a k-medoids style search,
 * where each cluster centre is always a real row.
 */
public class Similarity {

  private Similarity() {
    //only static methods allowed.
  }

  private static final int MAX_DISTANCE_PERCENTAGE = 5;
  private static final int MAX_ITERATIONS = 1000;

  /**
   * Linear scan using equals, so exactFit makes one comparison per distinct row seen so far.
   * Returns null when nothing matches.
   */
  private static AccessVector findEqualRow(AccessVector r, List<AccessVector> l) {
    for (AccessVector e : l) {
      if (e.equals(r)) {
        return e;
      }
    }
    return null;
  }

  /**
   * Given a list of CICS security data, calculate clusters of AccessRows using exact match.
   *
   * Each AccessRow in a cluster should be identical.
   * All AccessRows in a cluster will be similar to each other.
   * AccessRows in separate clusters will be dissimilar to one another when compared.
   *
   * This is a simple, exact fit analysis, so all the data will be clustered, whether or not it is
   * really similar. It is possible to have clusters that only contain one AccessRow.
   *
   * @param monitor A progress monitor that should be incremented with each row.
   * @param rows A list of AccessRows
   * @return A map of clusters, where the Integer is the cluster number and each cluster contains
   * an exactly equal AccessRow list.
   * 
   */
  public static Map<Integer, List<AccessVector>> exactFit(List<AccessVector> rows, IProgressMonitor monitor) {
        
    SubMonitor subMon = SubMonitor.convert(monitor, 100);
    //For analysis of similarity, there are two steps
    //Step 1: calculate the clusters 
    // for this step, we pass half (50%) of the subMonitor to the algorithm
    SubMonitor distinctRowsMonitor = ModelUtil.splitSubMonitor(subMon, 50, rows.size());
    // Keyed by the first occurrence of each distinct row; later equal rows join that key's list.
    Map<AccessVector, List<AccessVector>> clusters = new HashMap<>();
    List<AccessVector> distinctRows = new ArrayList<>();
    for (AccessVector r : rows) {
      AccessVector rc = findEqualRow(r, distinctRows);
      if (rc == null) {
        distinctRows.add(r);
        rc = r;
      }
      assignToCluster(clusters, r, rc);
      ModelUtil.incrementMonitorTick(distinctRowsMonitor);
    }
    //Step 2: convert the clusters into a similarity group of number, rows
    //Pass half (50%) of the monitor
    Map<Integer, List<AccessVector>> similarityGroupMap = createSimilarityGroupMap(clusters, subMon.split(50));

    //Done with both steps, signal the sub-monitor
    subMon.done();

    return similarityGroupMap;
  
  }

  /**
   * Given a list of CICS security data, calculate clusters of AccessRows by similarity, and
   * return a map of the clusters.
   *
   * @param rows A list of AccessRows
   * @param klow The minimum number of clusters
     * @param monitor A progress monitor that should be incremented with each row.
   * @param param Additional optional parameters include:
   *
   * khigh   :  The maximum number of clusters (defaults to klow)
   *
   * iterations: The maximum number of iterations before giving up on the analysis
   *
   * max distance percentage. The distance between clusters must be less than this to consider them similar
   * i.e 5% (100 * 0.05 = 5)
   *
   * @return A map of clusters, where the key is an integer representing the cluster number and each cluster
   * contains a list of rows considered similar.
   * 
   * 
   */
  public static Map<Integer, List<AccessVector>> similarityFit(List<AccessVector> rows, IProgressMonitor monitor, int klow,
      int... param) {

    SubMonitor subMon = SubMonitor.convert(monitor, 100);

    int khigh = klow;
    int maxIterations = MAX_ITERATIONS;
    int maxDistancePercentage = MAX_DISTANCE_PERCENTAGE;

    // Only one to three extra values are read. Any other count leaves khigh equal to klow and
    // keeps the defaults.
    if (param.length == 1) {
      khigh = param[0];
    } else if (param.length == 2) {
      khigh = param[0];
      maxIterations = param[1];
    } else if (param.length == 3) {
      khigh = param[0];
      maxIterations = param[1];
      maxDistancePercentage = param[2];
    }

    Map<AccessVector, List<AccessVector>> optimumClusters = new HashMap<>();
    double minMeanDistance = Double.MAX_VALUE;


    // Computed once and reused for every k, since it depends only on the rows.
    Map<Integer, List<AccessVector>> distanceGroups = findDistanceGroups(rows);
    //Loop from klow to khigh, or the target similarity distance is achieved 
    SubMonitor loopSubMonitor = ModelUtil.splitSubMonitor(subMon, 99, khigh / 3);
    // If khigh is below klow the loop never runs and the result is an empty map.
    for (int k = klow; k <= khigh; k++) {
      ModelUtil.incrementMonitorTick(loopSubMonitor);
      Map<AccessVector, List<AccessVector>> clusters = getOptimumClusters(rows, k, maxIterations, distanceGroups);
      double meanDistance = 0.0;
      for (AccessVector key : clusters.keySet()) {
        List<AccessVector> cluster = clusters.get(key);
        for (AccessVector accessRow : cluster) {
          meanDistance += key.distance(accessRow);
        }
      }
      // Divides by the requested k, not by the number of clusters formed. That number is smaller
      // when randomCentroids finds fewer than k rows.
      meanDistance = meanDistance / k;
      //If the cluster calculated has an overall lower distance than earlier, use this one
      if (meanDistance < minMeanDistance) {
        optimumClusters = clusters;
        minMeanDistance = meanDistance;
      }

      //If the cluster is similar enough, there is no need for further calculation

      if (meanDistance <= Math.sqrt(rows.size() * .01 * maxDistancePercentage)) {
        break;
      }

    }

    //Convert the AccessRow clusters to a similarity group, to be used in analysis
    return createSimilarityGroupMap(optimumClusters, subMon.split(1));

  }

  /**
   * Numbers clusters 0, 1, 2 and so on in HashMap key order, so group numbers do not follow input
   * order.
   */
  private static Map<Integer, List<AccessVector>> createSimilarityGroupMap(Map<AccessVector, List<AccessVector>> clusters, IProgressMonitor monitor) {

    SubMonitor subMon = SubMonitor.convert(monitor, clusters.size());
    Map<Integer, List<AccessVector>> map = new HashMap<>();
    int group = 0;
    for (AccessVector key : clusters.keySet()) {
      List<AccessVector> cluster = clusters.get(key);
      for (AccessVector accessRow : cluster) {
        List<AccessVector> rowList = map.get(group);
        if (rowList == null) {
          rowList = new ArrayList<>();
          map.put(group, rowList);
        }
        rowList.add(accessRow);
      }
      group++;
      ModelUtil.incrementMonitorTick(subMon);
    }
    subMon.done();
    return map;
  }


  /**
   * Reports a change when a current centroid has no previous entry, or when one of its rows is
   * missing from that centroid's previous list. Only current rows are looked up in the previous
   * lists.
   */
  private static boolean isClusterChanged(Map<AccessVector, List<AccessVector>> currentCluster, Map<AccessVector, List<AccessVector>> previousCluster) {

    Set<AccessVector> keySet = currentCluster.keySet();
    for (AccessVector key : keySet) {
      List<AccessVector> currentRows = currentCluster.get(key);
      List<AccessVector> previousRows = previousCluster.get(key);
      if (previousRows == null) {
        return true;
      }
      for (AccessVector crow : currentRows) {
        boolean found = false;
        for (AccessVector prow : previousRows) {
          if (crow.equals(prow)) {
            found = true;
          }
        }
        if (!found) {
          return true;
        }
      }
    }
    return false;
  }

  /**
   * Each pass assigns every row to its nearest centroid, then moves each centroid to its cluster's
   * medoid. Stops once a pass reproduces the previous assignment, or after maxIterations passes.
   */
  private static Map<AccessVector, List<AccessVector>> getOptimumClusters(final List<AccessVector> rows, final int k, int maxIterations,
      final Map<Integer, List<AccessVector>> distanceGroups) {

    //algorithm for k-means
    List<AccessVector> centroids = randomCentroids(distanceGroups, k);
    Map<AccessVector, List<AccessVector>> clusters = new HashMap<>();
    Map<AccessVector, List<AccessVector>> lastState = new HashMap<>();


    // iterate for a pre-defined number of times
    for (int i = 0; i < maxIterations; i++) {
      for (AccessVector r : rows) {
        AccessVector centroid = nearestCentroid(r, centroids);
        assignToCluster(clusters, r, centroid);
      }
      //stop condition for the iterations if there is no change
      if (!isClusterChanged(clusters, lastState)) {
        break;
      }
      // relocateCentroids re-keys this same map in place, so lastState ends up keyed by the moved
      // centroids that the next pass compares against.
      lastState = clusters;
      centroids = relocateCentroids(clusters, centroids);
      // A fresh map is needed because lastState now holds the old one.
      clusters = new HashMap<>();
    }
    // Returns the last relocated state, not the pass just built. It is empty when maxIterations is
    // 0 or there are no rows.
    return lastState;

  }


  /**
   * Buckets each row by its summed distance to every row, itself included, in truncated tenths: a
   * total of 3.47 goes under key 34. Costs n squared distance calls.
   */
  public static Map<Integer, List<AccessVector>> findDistanceGroups(List<AccessVector> rows) {
    Map<Integer, List<AccessVector>> counts = new HashMap<>();
    for (AccessVector refRow : rows) {
      double dist = 0.0;
      for (AccessVector r : rows) {
        dist += r.distance(refRow);
      }
      //Use one decimal place for the purposes of determining distance
      dist = 10 * dist;
      //Preserve the row in a list, with size of the list lending weight to the number of rows closest to that centroid
      List<AccessVector> countList = counts.get((int) dist);
      if (countList == null) {
        countList = new ArrayList<>();
      }
      countList.add(refRow);
      counts.put((int) dist, countList);
    }
    return counts;
  }


  /**
   * Chooses k centroids from distance groups so that the centroid is far past each group.
   * Rather than a true "Centroid", distance groups are used to purposely select a row from the
   * edge of a group of rows
   *
   * @param distanceGroups rows grouped by their total distance to all other rows
   * @param k the number of centroids to choose
   * @return the chosen centroids
   */
  private static List<AccessVector> randomCentroids(final Map<Integer, List<AccessVector>> distanceGroups, final int k) {

    List<AccessVector> centroids = new ArrayList<>();
    int maxDistanceGroupSize = 0;
    //Look for the largest group in the set
    //order the keys from highest distance to lowest (reversed)
    Integer[] keys = distanceGroups.keySet().toArray(new Integer[distanceGroups.size()]);
    // Highest totals first, so the most outlying rows are taken before central ones.
    Arrays.sort(keys, Collections.reverseOrder());
    int nCentroids = 0, distanceGroupIndex = 0, keyCount = keys.length;
    for (Integer key : keys) {
      int accessGroupSize = distanceGroups.get(key).size();
      if (accessGroupSize > maxDistanceGroupSize) {
        maxDistanceGroupSize = accessGroupSize;
      }
    }
    //Keep iterating through each key and grabbing a row
    //Loop until the number of centroids is equal to the number of clusters
    while (nCentroids < k) {
      // Stops once every row of the largest group has been visited. So fewer than k centroids come
      // back when there are fewer than k rows, and an empty map gives none.
      if (keyCount == 0 || distanceGroupIndex / keyCount >= maxDistanceGroupSize) {
        break;
      }
      // Deterministic round robin: index i takes element i / keyCount of group i % keyCount. With
      // groups 40:[a,b] and 30:[c] and k = 3, the picks are a, c, then b.
      int distanceGroupKey = keys[distanceGroupIndex % keyCount];
      int accessRowIndex = distanceGroupIndex / keyCount;
      List<AccessVector> countList = distanceGroups.get(distanceGroupKey);
      //Its possible some of the smaller groups wont have as many entries as the larger group
      if (countList.size() > accessRowIndex) {
        AccessVector row = countList.get(accessRowIndex);
        centroids.add(row);
        nCentroids++;
      }
      distanceGroupIndex++;
    }
    return centroids;
  }

  /**
   * Strict comparison sends ties to the earliest centroid. Returns null when the list is empty.
   */
  private static AccessVector nearestCentroid(AccessVector row, List<AccessVector> centroids) {
    double minimumDistance = Double.MAX_VALUE;
    AccessVector nearest = null;

    for (AccessVector centroid : centroids) {
      double dist = row.distance(centroid);
      if (dist < minimumDistance) {
        minimumDistance = dist;
        nearest = centroid;
      }
    }

    return nearest;
  }

  private static double rowGroupDistance(List<AccessVector> rows, AccessVector row) {
    double totalDistance = 0.0;
    for (AccessVector other : rows) {
      totalDistance += other.distance(row);
    }
    return totalDistance;
  }


  /**
   * Picks the member with the least summed distance to the rest of its cluster. It starts from the
   * current centroid, so it only moves on a strict improvement. It stays put when the centroid
   * drew no rows.
   */
  private static AccessVector getBetterCentroid(AccessVector centroid, final Map<AccessVector, List<AccessVector>> clusters) {
    List<AccessVector> rows = clusters.get(centroid);
    AccessVector newCentroid = centroid;
    if (rows != null) {
      double minTotalDistance = rowGroupDistance(rows, centroid);
      for (AccessVector row : rows) {
        double totalDistance = rowGroupDistance(rows, row);
        if (totalDistance < minTotalDistance) {
          minTotalDistance = totalDistance;
          newCentroid = row;
        }
      }
      return newCentroid;
    }
    return newCentroid;

  }

  /**
   * Mutates clusters: a moved centroid's row list is re-keyed under its replacement. The returned
   * list keeps the input centroid order.
   */
  private static List<AccessVector> relocateCentroids(final Map<AccessVector, List<AccessVector>> clusters, List<AccessVector> centroids) {
    List<AccessVector> newCentroids = new ArrayList<>();
    for (AccessVector centroid : centroids) {
      AccessVector betterCentroid = getBetterCentroid(centroid, clusters);
      if (!betterCentroid.equals(centroid)) {
        List<AccessVector> lst = clusters.remove(centroid);
        clusters.put(betterCentroid, lst);
      }
      newCentroids.add(betterCentroid);
    }
    return newCentroids;
  }

  /**
   * Assign the AccessRow 'row' to the Map cluster record of centroid 'centroid'.
   *
   * @param clusters the clusters keyed by centroid
   * @param row the row to assign
   * @param centroid the centroid of the cluster to add the row to
   */
  private static void assignToCluster(final Map<AccessVector, List<AccessVector>> clusters, final AccessVector row, final AccessVector centroid) {
    // HashMap lookup uses AccessVector equals and hashCode, so equal centroids share one list.
    List<AccessVector> lst = clusters.get(centroid);
    if (lst == null) {
      lst = new ArrayList<>();
    }
    lst.add(row);
    clusters.put(centroid, lst);
  }

}
