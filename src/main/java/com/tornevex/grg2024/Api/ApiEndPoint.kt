/*
 * Holds the backend endpoint addresses as companion-object constants. Most of them append a script
 * name to SERVER, which is read once when the class loads.
 */
package com.tornevex.grg2024.Api

class ApiEndPoint {
    companion object {
        // The system property grg.server points the app at another backend, such as the stand-in.
        private val SERVER =    System.getProperty("grg.server", "https://app.server.example/views/appsmart2020/")
        /**
         * This entry is the base address itself, with no script name appended.
         */
        val get_imgGRG=SERVER
        /**
         * Unlike the other entries, this one is fixed and ignores the grg.server property.
         */
        val url_bg="http://app.server.example/"
        val LOGIN    = SERVER + "loginUser.php"
        val SAVEURL    = SERVER + "uploaddata.php"
        val SAVEREPGRG    = SERVER + "uploadrepgrg.php"
        val urlprob = SERVER+"getProblem.php"
        val urljob = SERVER+"getJob.php"
        val urltype = SERVER+"getType.php"
        val UPDGRG = SERVER+"updateGRG.php"
        val UPREPGRG = SERVER+"updateReportGRG.php"
        val url_grg = SERVER+"read.php"
        val url_repgrg = SERVER+"readrepgrg.php"
        val url_info=SERVER+"readannoun.php"
        val url_machine=SERVER+"readmachine.php"
        val GetDetailGRG= SERVER+"getGRG.php"
    }
}
