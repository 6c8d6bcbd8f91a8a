package org.renbenex.hapi.hd;

import java.util.Date;
import java.util.List;

import org.renbenex.hapi.MHHapiException;

/**
 * Health Data access for the signed-in user. The read overloads return the raw server response
 * string. Shorter overloads pass null for the omitted dates and let the page size fall back to the
 * default. readPage continues a previous read using the query id taken from that read's response.
 */
public interface MHApi {
  /**
   * Creates the given Health Data entries on the server.
   *
   * @param healthDataList
   * @throws MHHapiException
   */
  public void create(List<MHHealthData> healthDataList) throws MHHapiException;

  /**
   * Updates the given Health Data entries on the server.
   *
   * @param healthDataList
   * @throws MHHapiException
   */
  public void update(List<MHHealthData> healthDataList) throws MHHapiException;

  /**
   * @param startDate      The start of time period to query. Can be null.
   * @param endDate        The end of time period to query. Can be null.
   * @param updatedAfter   A time after which objects were updated. Can be null.
   * @param fieldNames     The list of field names we care about. Not null.
   * @param entriesPerPage Specify number of entries per page. If 0 or lesser, we'll default to 100
   * @return The server response as a String
   * @throws MHHapiException If we get an error fetching the data
   */
  public String read(Date startDate, Date endDate, Date updatedAfter,
                     List<String> fieldNames, int entriesPerPage) throws MHHapiException;

  /**
   * @param startDate    The start of time period to query. Can be null.
   * @param endDate      The end of time period to query. Can be null.
   * @param updatedAfter A time after which objects were updated. Can be null.
   * @param fieldNames   The list of field names we care about. Not null.
   * @return The server response as a String
   * @throws MHHapiException If we get an error fetching the data
   */
  public String read(Date startDate, Date endDate, Date updatedAfter,
                     List<String> fieldNames) throws MHHapiException;

  /**
   * @param startDate - The start of time period to query. Can be null.
   * @param endDate   - The end of time period to query. Can be null.
   * @param fieldNames - The list of field names we care about. Not null.
   * @return The server response as a String
   * @throws MHHapiException If we get an error fetching the data
   */
  public String read(Date startDate, Date endDate,
                     List<String> fieldNames)
      throws MHHapiException;

  /**
   * @param fieldNames - The list of field names we care about. Not null.
   * @return The server response as a String
   * @throws MHHapiException If we get an error fetching the data
   */
  public String read(List<String> fieldNames) throws MHHapiException;

  /**
   * Once you get a query id from a previous read, you can read additional pages with this method
   *
   * @return JsonObject string
   */
  public String readPage(String queryId, int pageNumber) throws MHHapiException;
}
