/*
 * Exports a database schema as an XML document rooted at Metadata, with connection details
 * followed by Tables and Views sections. The schema rows come from a DataSet: in batch mode it is
 * fetched through a database connection, otherwise the caller passes it in. Each section looks up
 * its rows by table name in that DataSet, filters them by schema and table name, and shapes the
 * output by the DBMS name held in ConnectionInfo. WriteMetadata opens the document, calls the
 * section writers in order and closes it. Every writer shares one XmlWriter field and must run
 * inside the element the previous one left open.
 */
package com.evrodor;

import com.evrodor.connection.DBConnection;
import com.evrodor.database.DataRow;
import com.evrodor.database.DataSet;
import com.evrodor.database.DataTable;
import com.evrodor.debug.DebugFlag;
import com.evrodor.debug.Log;
import com.evrodor.queryproviders.DBConnectionProvider;
import com.evrodor.queryproviders.IQueryProvider;
import com.evrodor.queryproviders.ProviderFactory;
import com.evrodor.queryproviders.SqlServerQueryProvider;
import com.evrodor.xml.XmlReader;
import com.evrodor.xml.XmlWriter;

import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

public class MetadataWriter {

   /**
    * Schema rows kept as named tables such as Tables, Attributes and Indexes; replaced from the
    * database in batch mode, otherwise the DataSet passed in.
    */
   private DataSet ds;
   private ConnectionInfo connInfo;
   /**
    * Chosen from connInfo by ProviderFactory; decides which table, view and index names are
    * skipped and how synonyms are recognised.
    */
   private IQueryProvider queryProvider;
   /**
    * Maps raw column values for nullability, autonumber, uniqueness, sort order and Informix types
    * to the strings written out.
    */
   private MetadataWriterHelper helper;
   /**
    * Shared by every writing method; when still null at write time, a file writer is created from
    * the metadata path.
    */
   private XmlWriter writer;
   /**
    * True makes WriteMetadata fetch ds from the database first; only the DataSet constructor sets
    * it false.
    */
   private boolean batchMode;

   /**
    * The debug state is read first so the log is already open while connection setup and writing
    * run; a run started here always uses batch mode.
    */
   public static void main(String[] args) {
      DebugFlag.DEBUG = ReadDebugInfoFromConfig();
      if (DebugFlag.DEBUG) {
         Log.StartLog();
      }
      ConnectionInfo connInfo = new ConnectionInfo(args);
      new MetadataWriter(connInfo).WriteMetadata();
   }

   /**
    * Returns true only when the log4net root level attribute in the config file is DEBUG or ALL; a
    * missing file, element or attribute, or any other failure, lands in the catch and yields
    * false.
    */
   public static boolean ReadDebugInfoFromConfig() {
      boolean retValue = false;
      try {
         XmlReader xmlr = new XmlReader("ReverseEngineering.exe.config");
         xmlr.Read("log4net");
         xmlr.Read("root");
         xmlr.Read("level");
         String levelValue = xmlr.ReadAttributeValue("value");
         xmlr.Close();
         if (levelValue.equals("DEBUG") || levelValue.equals("ALL")) {
            retValue = true;
         }
         else {
            retValue = false;
         }
      }
      catch (Exception ex) {
         retValue = false;
      }
      return retValue;
   }

   /**
    * Base constructor used by the others; it leaves ds unset, so only the DataSet constructor
    * makes writing without a database read possible.
    */
   public MetadataWriter(ConnectionInfo connInfo) {
      this.connInfo = connInfo;
      this.writer = null;
      this.helper = new MetadataWriterHelper(this.connInfo);
      this.queryProvider = ProviderFactory.GetQueryProvider(this.connInfo);
      this.batchMode = true;
   }

   /**
    * Writes from the given DataSet and never opens a database connection.
    */
   public MetadataWriter(DataSet ds, ConnectionInfo connInfo) {
      this(connInfo);
      this.ds = ds;
      this.batchMode = false;
   }

   /**
    * Reads from the database but writes into a caller-supplied writer, which WriteMetadata closes
    * at the end.
    */
   public MetadataWriter(ConnectionInfo connInfo, XmlWriter writer) {
      this(connInfo);
      this.writer = writer;
      this.batchMode = true;
   }

   public void WriteMetadata() {
      try {
         // The connection is opened only to read the schema; the finally block disconnects even if
         // GetDBInformation throws, and this happens before any XML is written.
         if (this.batchMode) {
            DBConnection dbConn = new DBConnectionProvider().GetConnection(this.connInfo);
            dbConn.Connect(false);
            try {
               ds = dbConn.GetDBInformation();
            }
            finally {
               dbConn.Disconnect(false);
            }
         }
         // A blank metadata path falls back to the default file name.
         if (this.writer == null) {
            String file = this.connInfo.GetMetadataPath();
            if (file.trim().equals("")) {
               file = "DVGMetadata.xml";
            }
            this.writer = new XmlWriter(file, "UTF-8");
         }

         // Order matters: Info, Tables and Views are nested in Metadata, and each section writer
         // closes exactly the elements it opens, so the single WriteEndElement below closes
         // Metadata.
         this.writer.WriteStartDocument();
         this.writer.WriteComment("Database Schema File");
         this.writer.WriteStartElement("Metadata");

         this.WriteConnectionInformation();
         this.WriteTables();
         this.WriteViews();

         this.writer.WriteEndElement();
         this.writer.Flush();
         this.writer.Close();

      }
      catch (Throwable exception) {
         // Any Throwable from reading or writing ends the run here without being rethrown; the
         // error goes to an error file, and the output may be left partly written.
         Log.CreateErrorFile(exception.toString());
         if (DebugFlag.DEBUG) {
            Log.WriteInfo(exception.getMessage());
         }
         // The writer is closed on a best-effort basis; a second failure is swallowed so the first
         // error stays the one recorded.
         if (this.writer != null) {
            try {
               this.writer.Close();
            }
            catch (Throwable closeException) {
               // a writer that failed fails again here; the first error is in result.jdbc
            }
         }
      }
      // Runs after success and failure alike.
      if (DebugFlag.DEBUG) {
         Log.CloseLog();
      }
   }

   /**
    * Replaces any writer set by a constructor with one for the given path, then runs the normal
    * export; the batch mode chosen at construction still applies.
    */
   public void WriteMetadata(String path) {
      this.writer = new XmlWriter(path, "UTF-8");
      this.WriteMetadata();
   }

   /**
    * Mechanism is always JDBC, and Date is the time of writing from Date.toString, not a value
    * read from the database.
    */
   private void WriteConnectionInformation() {
      this.writer.WriteStartElement("Info");

      this.writer.WriteElementString("DBMS", this.connInfo.GetDBMS());
      this.writer.WriteElementString("Mechanism", "JDBC");
      this.writer.WriteElementString("Server", this.connInfo.GetServer());
      this.writer.WriteElementString("Database", this.connInfo.GetDatabase());
      this.writer.WriteElementString("Username", this.connInfo.GetUsername());
      this.writer.WriteElementString("Date", (new Date()).toString());

      this.writer.WriteEndElement();
   }

   /**
    * Each Tables row becomes one Table element unless the provider marks its name as an exception;
    * the count comment includes the skipped rows.
    */
   private void WriteTables() {
      this.writer.WriteStartElement("Tables");

      DataTable dt = this.ds.GetTable("Tables");
      if (dt != null) {
         this.writer.WriteComment("Number of Tables = " + dt.GetRows().size());

         for (Enumeration rows = dt.GetRows().elements(); rows.hasMoreElements(); ) {
            DataRow dr = (DataRow) rows.nextElement();
            String tblname = dr.GetColumn("TBLNAME");
            if (!this.queryProvider.IsExceptionName(tblname)) {
               this.writer.WriteStartElement("Table");

               String tblschema = dr.GetColumn("TBLSCHEMA");
               this.writer.WriteElementString("Name", tblname.trim());
               this.writer.WriteElementString("Schema", tblschema.trim());

               // The record format is written only for iSeries Native.
               if (this.connInfo.GetDBMS().equals("iSeries Native")) {
                  String tblrcdfmt = dr.GetColumn("TBLRCDFMT");
                  tblrcdfmt = tblrcdfmt.trim();
                  this.writer.WriteElementString("RecordFormat", tblrcdfmt);
               }

               // When the provider loads synonyms and the row is one, SynonymOf names the target,
               // and the attribute, key and index lookups below use the target's schema and name;
               // a synonym S1 for LIB.T1 writes SynonymOf LIB.T1 and takes its columns from the
               // LIB.T1 rows.
               if (this.queryProvider.LoadSynonyms()) {
                  String reftblschema = dr.GetColumn("REFTBLSCHEMA").trim();
                  String reftblname = dr.GetColumn("REFTBLNAME").trim();
                  if (this.queryProvider.IsSynonym(tblschema, reftblschema, tblname, reftblname)) {
                     this.writer.WriteElementString("SynonymOf", reftblschema + "." + reftblname);
                     tblname = reftblname;
                     tblschema = reftblschema;
                  }
               }

               // Passing true makes WriteAttributes flag primary key columns; views pass false.
               this.WriteAttributes(tblschema.trim(), tblname, true);
               this.WriteForeignKeys(tblschema.trim(), tblname);
               this.WriteIndexes(tblschema.trim(), tblname);

               this.writer.WriteEndElement();
            }
         }
      }

      this.writer.WriteEndElement();
   }

   /**
    * Mirrors WriteTables without synonyms, record formats, keys or indexes; the Views wrapper is
    * written even when the Views table is absent.
    */
   private void WriteViews() {
      this.writer.WriteStartElement("Views");

      DataTable dt = this.ds.GetTable("Views");
      if (dt != null) {
         this.writer.WriteComment("Number of Views = " + dt.GetRows().size());
         for (Enumeration rows = dt.GetRows().elements(); rows.hasMoreElements(); ) {
            DataRow dr = (DataRow) rows.nextElement();
            String viewname = dr.GetColumn("VIEWNAME");
            if (!this.queryProvider.IsExceptionName(viewname)) {
               this.writer.WriteStartElement("View");

               String viewschema = dr.GetColumn("VIEWSCHEMA");
               this.writer.WriteElementString("Name", viewname.trim());
               this.writer.WriteElementString("Schema", viewschema.trim());

               this.WriteAttributes(viewschema.trim(), viewname, false);

               this.writer.WriteEndElement();
            }
         }
      }

      this.writer.WriteEndElement();
   }

   /**
    * Writes one Attribute for each distinct ATTNAME among the Attributes rows that match schema
    * and tblname; a repeated name keeps only its first row. Length, decimals, type and autonumber
    * are normalised per DBMS in sequence, and later steps can overwrite earlier ones, so the order
    * of these blocks matters.
    */
   private void WriteAttributes(String schema, String tblname, boolean withPKs) {
      this.writer.WriteStartElement("Attributes");

      DataTable dt = null;
      DataRow dr = null;

      Vector attNames = new Vector();
      dt = ds.GetTable("Attributes");
      if (dt != null) {
         Vector resultset = dt.GetRowsByFilter(new String[] {schema, tblname});
         for (Enumeration rows = resultset.elements(); rows.hasMoreElements(); ) {
            dr = (DataRow) rows.nextElement();
            String attname = dr.GetColumn("ATTNAME");
            if (attNames.contains(attname)) continue;
            attNames.add(attname);

            this.writer.WriteStartElement("Attribute");

            int cpks = 0;
            String[] enumValues = null;

            String attdsc = dr.GetColumn("ATTDSC");
            String atttype = dr.GetColumn("ATTTYPE");
            String attlength = dr.GetColumn("ATTLENGTH");
            String attnull = dr.GetColumn("ATTNULL");
            attnull = this.helper.GetAttNull(attnull);

            // Decimals default to 0 and change only in the DBMS-specific steps below.
            String decimals = "0";
            // A MySQL length may carry decimals, so 10,2 becomes length 10 and decimals 2; text
            // that does not split into exactly two parts is left as it is.
            if (this.connInfo.GetDBMS().equals("MySQL") && attlength.indexOf(",") != -1) {
               String[] lengthAndDecimals = attlength.split(",");
               if (lengthAndDecimals.length == 2) {
                  attlength = lengthAndDecimals[0];
                  decimals = lengthAndDecimals[1];
               }
            }

            // A PostgreSQL length holds type text, and the part inside the first parentheses gives
            // the length: numeric(10,2) gives 10 and 2, and varchar(50) gives 50. Without
            // parentheses the length is 0, or the byte size for int2, int4, int8 and timestamp.
            if (this.connInfo.GetDBMS().equals("PostgreSQL")) {
               if (attlength.indexOf("(") != -1 && attlength.indexOf(")") != -1 && attlength.indexOf("(") < attlength.indexOf(")")) {
                  String attlengthTmp = attlength.substring(attlength.indexOf("(") + 1, attlength.indexOf(")"));
                  String attlengthSplitTmp[] = attlengthTmp.split(",");
                  if (attlengthSplitTmp.length == 2) {
                     attlength = attlengthSplitTmp[0];
                     decimals = attlengthSplitTmp[1];
                  }
                  else {
                     attlength = attlengthTmp;
                  }
               }
               else {
                  attlength = "0";
                  if (atttype.trim().equals("int2")) attlength = "2";
                  if (atttype.trim().equals("int4")) attlength = "4";
                  if (atttype.trim().equals("int8")) attlength = "8";
                  if (atttype.trim().equals("timestamp")) attlength = "8";
               }
            }

            // An Oracle NUMBER stored with length 22 takes its size from precision and scale
            // instead: precision 10 and scale 2 give length 11 and decimals 2, while scale 0 keeps
            // length 10. Any parse failure leaves the length unchanged.
            if (this.connInfo.GetDBMS().equals("Oracle")) {
               // differenciate between standard NUMBER & integer NUMBER
               if (!attlength.equals("") && atttype.equals("NUMBER")) {
                  try {
                     int len = Integer.parseInt(attlength); // throws exception
                     if (len == 22) {
                        String prec = dr.GetColumn("ATTPREC");
                        String scale = dr.GetColumn("ATTSCALE");
                        int tmpLen = Integer.parseInt(prec);
                        if (Integer.parseInt(scale) > 0) {
                           tmpLen++;
                           decimals = scale;
                        }
                        attlength = "" + tmpLen;
                     }

                  }
                  catch (Exception e) {
                     // No changes
                  }
               }
            }

            String attpos = "";
            // For SQL Server the column position is kept for output. For decimal, money,
            // smallmoney, float and real, an empty length takes the precision, otherwise the
            // larger of the two wins (length 9 and precision 19 give 19), and a non-blank scale
            // becomes decimals.
            if (this.connInfo.GetDBMS().equals("SQL Server")) {
               attpos = dr.GetColumn("ATTPOS");
               if (atttype.equals("decimal") || atttype.equals("money") || atttype.equals("smallmoney")
                  || atttype.equals("float") || atttype.equals("real")) {
                  String tmpPrecision = dr.GetColumn("ATTPREC");
                  String tmpScale = dr.GetColumn("ATTSCALE");
                  if (attlength.equals("")) {
                     attlength = tmpPrecision;
                  }
                  else if (!tmpPrecision.trim().equals("")) {
                     try {
                        int length = Integer.parseInt(attlength);
                        int precision = Integer.parseInt(tmpPrecision);
                        if (precision > length) {
                           attlength = String.valueOf(precision);
                        }
                     }
                     catch (Exception e) {
                        // No changes to attlength
                     }
                  }
                  if (!tmpScale.trim().equals("")) {
                     decimals = tmpScale;
                  }
               }
            }

            String colhdg = "";
            String coltxt = "";
            // For both iSeries variants the heading and text come from the row, and ATTDECIMALS
            // overrides any decimals set earlier.
            if (this.connInfo.GetDBMS().equals("DB2 UDB for iSeries") || this.connInfo.GetDBMS().equals("iSeries Native")) {
               colhdg = dr.GetColumn("ATTCOLHDG");
               coltxt = dr.GetColumn("ATTCOLTXT");
               decimals = dr.GetColumn("ATTDECIMALS");
            }

            this.writer.WriteElementString("Name", attname.trim());
            if (attdsc != null && !attdsc.trim().equals("")) {
               this.writer.WriteElementString("Description", attdsc.trim());
            }

            // The Informix type is translated before it feeds the autonumber check and the Type
            // element.
            if (this.connInfo.GetDBMS().equals("Informix")) {
               atttype = this.helper.GetInformixAttributeType(atttype);
            }

            String autonum;
            // PostgreSQL and Informix rows are not read for ATTAUTONUM; the trimmed type name goes
            // to the helper instead, and an empty result is written as False.
            if (this.connInfo.GetDBMS().equals("PostgreSQL") || this.connInfo.GetDBMS().equals("Informix")) {
               autonum = atttype.trim();
            }
            else {
               autonum = dr.GetColumn("ATTAUTONUM");
            }
            autonum = this.helper.GetAttributeAutonumber(autonum);
            if (autonum.equals("")) {
               autonum = "False";
            }

            // A negative length is written as 0. On SQL Server without a sysproperties table,
            // varchar and nvarchar become varcharmax and nvarcharmax with length 2048. The cast
            // assumes the provider built for SQL Server is a SqlServerQueryProvider.
            if (attlength.trim().startsWith("-")) {
               attlength = "0";
               if (this.connInfo.GetDBMS().equals("SQL Server")) {
                  if (!((SqlServerQueryProvider)this.queryProvider).HasSyspropertiesTable()) {
                     if (atttype.trim().equals("nvarchar")) {
                        atttype = "nvarcharmax";
                        attlength = "2048";
                     }
                     if (atttype.trim().equals("varchar")) {
                        atttype = "varcharmax";
                        attlength = "2048";
                     }
                  }
               }
            }

            // Null or blank decimals, such as an empty ATTDECIMALS, are written as 0.
            if (decimals == null || (decimals != null && decimals.trim().equals(""))) {
               decimals = "0";
            }

            // Only MySQL rows are read for ENUMVALUES; an empty value splits into a single empty
            // string, which the check below treats as no enum.
            if (this.connInfo.GetDBMS().equals("MySQL")) {
               enumValues = dr.GetColumn("ENUMVALUES").split(",");
            }

            this.writer.WriteElementString("Type", atttype.trim());

            // A value that starts with a quote loses its first and last characters, and the length
            // becomes the longest value, overriding the earlier length: 'small','large' writes
            // small and large with length 5.
            int maxEnumLength = -1;
            if (enumValues != null && enumValues.length > 0 && !enumValues[0].equals("")) {
               this.writer.WriteStartElement("EnumValues");
               for (int i = 0; i < enumValues.length; i++) {
                  String val = enumValues[i];
                  int len = val.length();
                  if (val.startsWith("'")) {
                     val = val.substring(1, len - 1);
                     len -= 2;
                  }
                  if (len > maxEnumLength) {
                     maxEnumLength = len;
                  }
                  this.writer.WriteElementString("Value", val);
               }
               this.writer.WriteEndElement();
               attlength = "" + maxEnumLength;
            }

            this.writer.WriteElementString("Length", attlength.trim());
            this.writer.WriteElementString("Decimals", decimals.trim());
            this.writer.WriteElementString("AllowNulls", attnull.trim());
            this.writer.WriteElementString("Autonumber", autonum.trim());
            // Heading, text and position are written only when non-blank, so they appear only for
            // the DBMSs that filled them.
            if (!colhdg.trim().equals("")) {
               this.writer.WriteElementString("ColumnHeading", colhdg.trim());
            }
            if (!coltxt.trim().equals("")) {
               this.writer.WriteElementString("ColumnText", coltxt.trim());
            }
            if (!attpos.trim().equals("")) {
               this.writer.WriteElementString("Position", attpos.trim());
            }

            // A column is a primary key when any PrimaryKeys row matches schema, table and column;
            // otherwise no IsPrimaryKey element is written. Reassigning dt and resultset here does
            // not disturb the outer loop, because its Enumeration came from the original Vector.
            if (withPKs) {
               dt = ds.GetTable("PrimaryKeys");
               if (dt != null) {
                  resultset = dt.GetRowsByFilter(new String[] {schema, tblname, attname});
                  cpks = resultset.size();
               }
               if (cpks != 0) {
                  this.writer.WriteElementString("IsPrimaryKey", "True");
               }
            }

            this.writer.WriteEndElement();
         }
      }

      this.writer.WriteEndElement();
   }

   /**
    * Groups the ForeignKeys rows for one table by FKID, keeping the FKTBLNAME of each key's first
    * row and its column pairs in row order. Keys are written in Hashtable order, not row order,
    * and no ForeignKeys element is written when no rows match.
    */
   private void WriteForeignKeys(String schema, String tblname) {
      DataTable dt = null;
      DataRow dr = null;

      dt = ds.GetTable("ForeignKeys");
      if (dt != null) {
         Vector resultset = dt.GetRowsByFilter(new String[] {schema, tblname});
         if (resultset.size() > 0) {
            Hashtable hashtbl = new Hashtable();
            for (Enumeration rows = resultset.elements(); rows.hasMoreElements(); ) {
               dr = (DataRow) rows.nextElement();
               String fkid = dr.GetColumn("FKID").trim();
               String attname = dr.GetColumn("ATTNAME").trim();
               String fkattname = dr.GetColumn("FKATTNAME").trim();
               String fktblname = dr.GetColumn("FKTBLNAME").trim();

               // Each map entry is an array of the referenced table name and a Vector of attribute
               // and FK attribute pairs.
               Object[] fkitem = (Object[]) hashtbl.get(fkid);
               Vector fkAtts = (fkitem == null) ? null : (Vector)fkitem[1];
               if (fkitem == null) {
                  fkAtts = new Vector();
                  fkitem = new Object[] {
                   fktblname, fkAtts
                  };
                  hashtbl.put(fkid, fkitem);
               }
               fkAtts.add(new String[] {attname, fkattname});
            }

            this.writer.WriteStartElement("ForeignKeys");
            for (Enumeration e = hashtbl.keys(); e.hasMoreElements(); ) {
               String fkid = (String) e.nextElement();
               Object[] fkItem = (Object[]) hashtbl.get(fkid);

               this.writer.WriteStartElement("ForeignKey");
               this.writer.WriteElementString("FKId", fkid);
               this.writer.WriteElementString("FKTable", fkItem[0].toString());

               this.writer.WriteStartElement("Relations");
               for (Enumeration a = ((Vector)fkItem[1]).elements(); a.hasMoreElements(); ) {
                  String[] att = (String[]) a.nextElement();
                  this.writer.WriteStartElement("Relation");
                  this.writer.WriteElementString("Attribute", att[0]);
                  this.writer.WriteElementString("FKAttribute", att[1]);
                  this.writer.WriteEndElement();
               }
               this.writer.WriteEndElement();

               this.writer.WriteEndElement();
            }

            this.writer.WriteEndElement();
         }
      }
   }

   /**
    * Writes the Indexes wrapper for one table even when it stays empty; idxNames spans both
    * passes, so each index name is written once.
    */
   private void WriteIndexes(String schema, String tblname) {
      this.writer.WriteStartElement("Indexes");

      DataTable dt = null;
      DataRow dr = null;

      Vector idxNames = new Vector();

      // DB2 UDB for iSeries first lists indexes from OtherAS400Indexes, each marked unique with
      // every column ascending in row order, unsorted and without the exception-name check; the
      // later pass then skips these names.
      if (this.connInfo.GetDBMS().equals("DB2 UDB for iSeries")) {
         dt = ds.GetTable("OtherAS400Indexes");
         if (dt != null) {
            Vector resultset = dt.GetRowsByFilter(new String[] {schema, tblname});
            for (Enumeration rows = resultset.elements(); rows.hasMoreElements(); ) {
               dr = (DataRow) rows.nextElement();
               String idxname = dr.GetColumn("IDXNAME");
               if (idxNames.contains(idxname)) continue;
               idxNames.add(idxname);

               this.writer.WriteStartElement("Index");
               this.writer.WriteElementString("Name", idxname.trim());
               this.writer.WriteElementString("Unique", "True");

               this.writer.WriteStartElement("Attributes");
               DataTable dtCol = ds.GetTable("OtherAS400IndexColumns");
               if (dtCol != null) {
                  Vector attNames = new Vector();
                  for (Enumeration e = dtCol.GetRowsByFilter(new String[] {schema, tblname, idxname}).elements(); e.hasMoreElements(); ) {
                     DataRow colDr = (DataRow)e.nextElement();
                     String attname = colDr.GetColumn("ATTNAME");
                     if (attNames.contains(attname)) continue;
                     attNames.add(attname);
                     this.writer.WriteStartElement("Attribute");
                     this.writer.WriteElementString("Name", attname.trim());
                     this.writer.WriteElementString("Order", "Ascending");
                     this.writer.WriteEndElement();
                  }
               }
               this.writer.WriteEndElement();

               this.writer.WriteEndElement();
            }
         }
      }

      // Each remaining index whose name is not an exception yields one Index. Its columns are
      // deduplicated by name, get their order from the helper (Informix reads the whole row) and
      // are sorted by ATTPOS.
      dt = ds.GetTable("Indexes");
      if (dt != null) {
         Vector resultset = dt.GetRowsByFilter(new String[] {schema, tblname});
         for (Enumeration rows = resultset.elements(); rows.hasMoreElements(); ) {
            dr = (DataRow) rows.nextElement();
            String idxname = dr.GetColumn("IDXNAME");
            if (!this.queryProvider.IsExceptionName(idxname) && !idxNames.contains(idxname)) {
               idxNames.add(idxname);

               this.writer.WriteStartElement("Index");

               String idxUnique = dr.GetColumn("IDXUNIQUE");
               idxUnique = this.helper.GetIndexUnique(idxUnique);

               this.writer.WriteElementString("Name", idxname.trim());
               this.writer.WriteElementString("Unique", idxUnique);

               if (this.connInfo.GetDBMS().equals("iSeries Native")) {
                  String idxrcdfmt = dr.GetColumn("IDXRCDFMT");
                  idxrcdfmt = idxrcdfmt.trim();
                  this.writer.WriteElementString("RecordFormat", idxrcdfmt);
               }

               DataTable dtCol = ds.GetTable("IndexColumns");
               if (dtCol != null) {
                  Vector resultColset = dtCol.GetRowsByFilter(new String[] {schema, tblname, idxname});
                  Vector attNames = new Vector();
                  Vector attribs = new Vector();
                  for (Enumeration enumCol = resultColset.elements(); enumCol.hasMoreElements(); ) {
                     DataRow drCol = (DataRow) enumCol.nextElement();
                     String attname = drCol.GetColumn("ATTNAME");
                     if (attNames.contains(attname)) continue;
                     attNames.add(attname);

                     String attorder = drCol.GetColumn("ATTORDER");
                     if (!this.connInfo.GetDBMS().equals("Informix")) {
                        attorder = this.helper.GetIndexAttributeOrder(attorder);
                     }
                     else {
                        attorder = this.helper.GetInformixAttributeOrder(drCol);
                     }

                     // An unreadable position becomes 0, which sorts the column ahead of every
                     // column with a greater position.
                     int attpos = 0;
                     try {
                        attpos = Integer.parseInt(drCol.GetColumn("ATTPOS").trim());
                     }
                     catch (Exception ex) {
                        // position stays 0
                     }
                     attribs.addElement(new IndexAttributeStruct(attpos, attname, attorder));
                  }

                  this.WriteIndexAttributes(attribs);
               }

               this.writer.WriteEndElement();
            }
         }
      }

      this.writer.WriteEndElement();
   }

   /**
    * Sorting leaves placeholder objects in the Vector, so only IndexAttributeStruct entries are
    * written.
    */
   private void WriteIndexAttributes(Vector attribs) {
      this.SortIndexAttributes(attribs);
      this.writer.WriteStartElement("Attributes");
      for (Enumeration attenum = attribs.elements(); attenum.hasMoreElements(); ) {
         Object obj = attenum.nextElement();
         if (obj instanceof IndexAttributeStruct) {
            this.writer.WriteStartElement("Attribute");
            this.writer.WriteElementString("Name", ((IndexAttributeStruct)obj).GetAttributeName().trim());
            this.writer.WriteElementString("Order", ((IndexAttributeStruct)obj).GetAttributeOrder().trim());
            this.writer.WriteEndElement();
         }
      }
      this.writer.WriteEndElement();
   }

   /**
    * An insertion sort into a Vector pre-filled with one placeholder per entry: each entry goes
    * before the first element with a greater position or before the first placeholder, so the scan
    * always finds a slot and equal positions keep their input order. Positions 3, 1, 2 give
    * [3,o,o,o], then [1,3,o,o,o], then [1,2,3,o,o,o], with the placeholders left at the end.
    */
   private void SortIndexAttributes(Vector attribs) {
      // attribute oreder in index could not be guaranteed
      // introduce to sort according to positions
      Vector tmpVect = new Vector();
      tmpVect.addAll(attribs);
      this.InitializeVector(attribs, tmpVect.size());
      for (Enumeration tmpenum = tmpVect.elements(); tmpenum.hasMoreElements(); ) {
         IndexAttributeStruct curEl = (IndexAttributeStruct)tmpenum.nextElement();
         int idx = 0;
         for (Enumeration attenum = attribs.elements(); attenum.hasMoreElements(); ) {
            Object obj = attenum.nextElement();
            if (!(obj instanceof IndexAttributeStruct)) {
               // Inserting changes the Vector being enumerated, so the break right after each
               // insert is required.
               attribs.insertElementAt(curEl, idx);
               break;
            }
            if (((IndexAttributeStruct)obj).GetAttributePosition() > curEl.GetAttributePosition()) {
               attribs.insertElementAt(curEl, idx);
               break;
            }
            idx++;
         }
      }
   }

   /**
    * Clears the Vector and adds size separate placeholder objects, which SortIndexAttributes uses
    * as empty slots.
    */
   private void InitializeVector(Vector curVector, int size) {
      curVector.removeAllElements();
      for (int i = 0; i < size; i++) {
         curVector.addElement(new Object());
      }
   }

}
