/*
 * Declares Java entry points into the printer_helper_cmd native library, which is loaded once when
 * the class is first initialized. The methods are instance methods, so a caller constructs an
 * object, which triggers that load, and then calls the wrappers directly; no Java code runs
 * between the call and the native side. The declarations share one shape: a printerModel int
 * first, command-specific arguments next, then a caller-owned byte[] cmdBuffer, its usable size
 * and an int[] cmdLength. The int result comes straight back from native code, and Java checks
 * neither it nor any argument.
 */
package NorneZo;

public class hprt_printer_helper_cmd {
  /**
   * Starts at 100 on every new instance and has package access, so other classes in NorneZo can
   * read or set it per object without touching other instances.
   */
  int timeout = 100;

  static {
    // Runs once, during class initialization, before any native method here can be called.
    // System.mapLibraryName turns the name into, for example, libprinter_helper_cmd.so on Linux
    // and Android or printer_helper_cmd.dll on Windows, and the file is searched on
    // java.library.path. If it is not found, an UnsatisfiedLinkError aborts initialization, and
    // later uses of the class fail with NoClassDefFoundError.
    System.loadLibrary("printer_helper_cmd");
  }

  /**
   * With JNI's default name-based lookup this binds to the C symbol
   * Java_NorneZo_hprt_1printer_1helper_1cmd_hprt_1cmd_1beep_1integrated_1beeper_1wrap, because
   * each underscore is escaped as _1. Renaming the package, the class or a method here therefore
   * breaks the binding, and the first call throws UnsatisfiedLinkError. times, onTime and offTime
   * are signed Java bytes, so (byte) 200 reads as -56 in Java but still carries the bit pattern
   * 0xC8.
   */
  public native int hprt_cmd_beep_integrated_beeper_wrap(int printerModel, byte times, byte onTime, byte offTime, byte[] cmdBuffer, int cmdBufferSize, int[] cmdLength);

  /**
   * cmdBufferSize is passed apart from cmdBuffer, so it can differ from cmdBuffer.length, and no
   * Java code compares the two. cmdLength is an array rather than an int because an int argument
   * is copied by value, while native code can write into an array's elements and the caller sees
   * the change.
   */
  public native int hprt_cmd_cancel_kanji_character_mode_wrap(int printerModel, byte[] cmdBuffer, int cmdBufferSize, int[] cmdLength);

  public native int hprt_cmd_cancel_print_data_in_page_mode_wrap(int printerModel, byte[] cmdBuffer, int cmdBufferSize, int[] cmdLength);

  public native int hprt_cmd_cancel_the_mode_of_read_smart_card_wrap(int printerModel, byte[] cmdBuffer, int cmdBufferSize, int[] cmdLength);

  public native int hprt_cmd_cancel_track_card_reader_mode_wrap(int printerModel, byte[] cmdBuffer, int cmdBufferSize, int[] cmdLength);

  public native int hprt_cmd_clear_buffer_wrap(int printerModel, byte[] cmdBuffer, int cmdBufferSize, int[] cmdLength);

  /**
   * horizontalSize and verticalSize are bytes while imageDataSize is an int, and the Java side
   * does not relate imageDataSize to imageData.length or to the two sizes.
   */
  public native int hprt_cmd_define_downloaded_bit_image_wrap(int printerModel, byte horizontalSize, byte verticalSize, byte[] imageData, int imageDataSize, byte[] cmdBuffer, int cmdBufferSize, int[] cmdLength);

  /**
   * imageCount is a byte, so a count above 127 has to be cast and appears negative in Java, while
   * imageDataSize is a full int.
   */
  public native int hprt_cmd_define_nv_bit_image_fmode_wrap(int printerModel, byte imageCount, byte[] imageData, int imageDataSize, byte[] cmdBuffer, int cmdBufferSize, int[] cmdLength);

  /**
   * The keyCode1/keyCode2 byte pair is also a parameter of the NV delete-specified and NV
   * print-specified declarations. width and height are ints, so values above 127 need no cast
   * here, unlike the byte parameters.
   */
  public native int hprt_cmd_define_the_NV_graphics_data_column_gmode_wrap(int printerModel, byte keyCode1, byte keyCode2, int width, int height, byte[] imageData, int imageDataSize, byte[] cmdBuffer, int cmdBufferSize, int[] cmdLength);

  /**
   * Has exactly the same parameter list as the column variant above, so the compiler cannot catch
   * a swap between them; the two differ only in which native method is called.
   */
  public native int hprt_cmd_define_the_NV_graphics_data_raster_gmode_wrap(int printerModel, byte keyCode1, byte keyCode2, int width, int height, byte[] imageData, int imageDataSize, byte[] cmdBuffer, int cmdBufferSize, int[] cmdLength);

  /**
   * Same parameter list as the NV define methods; NV and downloaded variants are told apart only
   * by the method called, not by any argument.
   */
  public native int hprt_cmd_define_the_downloaded_graphics_data_column_gmode_wrap(int printerModel, byte keyCode1, byte keyCode2, int width, int height, byte[] imageData, int imageDataSize, byte[] cmdBuffer, int cmdBufferSize, int[] cmdLength);

  public native int hprt_cmd_define_the_downloaded_graphics_data_raster_gmode_wrap(int printerModel, byte keyCode1, byte keyCode2, int width, int height, byte[] imageData, int imageDataSize, byte[] cmdBuffer, int cmdBufferSize, int[] cmdLength);

  public native int hprt_cmd_delete_all_NV_graphics_data_gmode_wrap(int printerModel, byte[] cmdBuffer, int cmdBufferSize, int[] cmdLength);

  public native int hprt_cmd_delete_all_memory_graphics_data_gmode_wrap(int printerModel, byte[] cmdBuffer, int cmdBufferSize, int[] cmdLength);

  /**
   * The download-memory delete below has the identical parameter list, so swapping the two
   * compiles and differs only in which native method runs.
   */
  public native int hprt_cmd_delete_the_specified_NV_graphics_data_gmode_wrap(int printerModel, byte keyCode1, byte keyCode2, byte[] cmdBuffer, int cmdBufferSize, int[] cmdLength);

  public native int hprt_cmd_delete_the_specified_download_memory_graphics_data_gmode_wrap(int printerModel, byte keyCode1, byte keyCode2, byte[] cmdBuffer, int cmdBufferSize, int[] cmdLength);

  public native int hprt_cmd_draw_background_grid_wrap(int printerModel, int gridWidth, int gridHeight, byte[] cmdBuffer, int cmdBufferSize, int[] cmdLength);

  /**
   * enable is a raw byte, not a boolean, so Java performs no conversion and the caller chooses the
   * exact byte value sent to the native side.
   */
  public native int hprt_cmd_eh_enable_wrap(int printerModel, byte enable, byte[] cmdBuffer, int cmdBufferSize, int[] cmdLength);

  public native int hprt_cmd_eh_request_attestation_data_wrap(int printerModel, byte[] cmdBuffer, int cmdBufferSize, int[] cmdLength);

  public native int hprt_cmd_eh_reset_wrap(int printerModel, byte[] cmdBuffer, int cmdBufferSize, int[] cmdLength);

  public native int hprt_cmd_eh_return_all_track_data_wrap(int printerModel, byte[] cmdBuffer, int cmdBufferSize, int[] cmdLength);

  /**
   * The length is a byte, so a positive Java value tops out at 127; a length of 200 must be passed
   * as (byte) 200, which is -56 in Java. Keeping it consistent with attestationData.length is left
   * to the caller, since Java does not check it.
   */
  public native int hprt_cmd_eh_send_attestation_data_wrap(int printerModel, byte[] attestationData, byte attestationDataLength, byte[] cmdBuffer, int cmdBufferSize, int[] cmdLength);

  public native int hprt_cmd_eh_set_default_configuration_wrap(int printerModel, byte[] cmdBuffer, int cmdBufferSize, int[] cmdLength);

  public native int hprt_cmd_eh_set_encryption_all_track_wrap(int printerModel, byte[] cmdBuffer, int cmdBufferSize, int[] cmdLength);

  public native int hprt_cmd_eh_set_encryption_mode_wrap(int printerModel, byte mode, byte[] cmdBuffer, int cmdBufferSize, int[] cmdLength);

  public native int hprt_cmd_eh_set_encryption_type_wrap(int printerModel, byte type, byte[] cmdBuffer, int cmdBufferSize, int[] cmdLength);

  public native int hprt_cmd_enable_disable_ASB_wrap(int printerModel, byte statusMask, byte[] cmdBuffer, int cmdBufferSize, int[] cmdLength);

  /**
   * settingsLength is a byte, like the attestation length above, so a length past 127 has to be
   * cast, and Java does not compare it with settings.length.
   */
  public native int hprt_cmd_enable_real_time_command_wrap(int printerModel, byte mode, byte[] settings, byte settingsLength, byte[] cmdBuffer, int cmdBufferSize, int[] cmdLength);

  public native int hprt_cmd_execute_macro_wrap(int printerModel, byte times, byte waitTime, byte mode, byte[] cmdBuffer, int cmdBufferSize, int[] cmdLength);

  public native int hprt_cmd_execute_power_off_sequence_wrap(int printerModel, byte[] cmdBuffer, int cmdBufferSize, int[] cmdLength);

  public native int hprt_cmd_execute_test_print_wrap(int printerModel, byte paper, byte pattern, byte[] cmdBuffer, int cmdBufferSize, int[] cmdLength);

  public native int hprt_cmd_exit_draw_background_grid_wrap(int printerModel, byte[] cmdBuffer, int cmdBufferSize, int[] cmdLength);

  public native int hprt_cmd_feed_paper_to_the_cutting_position_wrap(int printerModel, byte mode, byte[] cmdBuffer, int cmdBufferSize, int[] cmdLength);

  public native int hprt_cmd_feed_paper_to_the_label_peeling_position_wrap(int printerModel, byte mode, byte[] cmdBuffer, int cmdBufferSize, int[] cmdLength);

  public native int hprt_cmd_feed_paper_to_the_print_starting_position_wrap(int printerModel, byte mode, byte[] cmdBuffer, int cmdBufferSize, int[] cmdLength);

  /**
   * pulseTime is an int, while hprt_cmd_generate_pulse_wrap takes onTime and offTime as bytes, so
   * only this variant accepts time values past 127 without a cast.
   */
  public native int hprt_cmd_generate_pulse_in_real_time_wrap(int printerModel, byte connectorPin, int pulseTime, byte[] cmdBuffer, int cmdBufferSize, int[] cmdLength);

  public native int hprt_cmd_generate_pulse_wrap(int printerModel, byte connectorPin, byte onTime, byte offTime, byte[] cmdBuffer, int cmdBufferSize, int[] cmdLength);

  public native int hprt_cmd_get_random_data_from_smart_card_wrap(int printerModel, byte[] cmdBuffer, int cmdBufferSize, int[] cmdLength);

  public native int hprt_cmd_goto_next_label_wrap(int printerModel, byte[] cmdBuffer, int cmdBufferSize, int[] cmdLength);

  public native int hprt_cmd_initialize_printer_wrap(int printerModel, byte[] cmdBuffer, int cmdBufferSize, int[] cmdLength);

  public native int hprt_cmd_pdf417_print_the_symbol_data_in_the_symbol_storage_area_wrap(int printerModel, byte[] cmdBuffer, int cmdBufferSize, int[] cmdLength);

  public native int hprt_cmd_pdf417_select_the_options_wrap(int printerModel, byte options, byte[] cmdBuffer, int cmdBufferSize, int[] cmdLength);

  public native int hprt_cmd_pdf417_set_the_error_correction_level_wrap(int printerModel, byte mode, byte level, byte[] cmdBuffer, int cmdBufferSize, int[] cmdLength);

  public native int hprt_cmd_pdf417_set_the_number_of_columns_in_the_data_region_wrap(int printerModel, byte columns, byte[] cmdBuffer, int cmdBufferSize, int[] cmdLength);

  public native int hprt_cmd_pdf417_set_the_number_of_rows_wrap(int printerModel, byte rows, byte[] cmdBuffer, int cmdBufferSize, int[] cmdLength);
  
  public native int hprt_cmd_pdf417_set_the_row_height_wrap(int printerModel, byte rowHeight, byte[] cmdBuffer, int cmdBufferSize, int[] cmdLength);

  public native int hprt_cmd_pdf417_set_the_width_of_the_module_wrap(int printerModel, byte moduleWidth, byte[] cmdBuffer, int cmdBufferSize, int[] cmdLength);

  /**
   * dataSize travels separately from data, so it can differ from data.length; no Java code checks
   * either against the other before the native call.
   */
  public native int hprt_cmd_pdf417_store_the_data_in_the_symbol_storage_area_wrap(int printerModel, byte[] data, int dataSize, byte[] cmdBuffer, int cmdBufferSize, int[] cmdLength);

  public native int hprt_cmd_pdf417_transmit_the_size_information_of_the_symbol_data_in_the_symbol_storage_area_wrap(int printerModel, byte[] cmdBuffer, int cmdBufferSize, int[] cmdLength);

  public native int hprt_cmd_print_NV_bit_image_wrap(int printerModel, byte imageNumber, byte mode, byte[] cmdBuffer, int cmdBufferSize, int[] cmdLength);

  public native int hprt_cmd_print_and_carriage_return_wrap(int printerModel, byte[] cmdBuffer, int cmdBufferSize, int[] cmdLength);
  
  /**
   * lines is a full int, so Java accepts any value, including negatives and values past 255; no
   * range check happens on the Java side.
   */
  public native int hprt_cmd_print_and_feed_n_line_wrap(int printerModel, int lines, byte[] cmdBuffer, int cmdBufferSize, int[] cmdLength);
  
  public native int hprt_cmd_print_and_line_feed_wrap(int printerModel, byte[] cmdBuffer, int cmdBufferSize, int[] cmdLength);

  public native int hprt_cmd_print_and_return_standard_mode_wrap(int printerModel, byte[] cmdBuffer, int cmdBufferSize, int[] cmdLength);
    
  public native int hprt_cmd_print_and_reverse_feed_n_line_wrap(int printerModel, int lines, byte[] cmdBuffer, int cmdBufferSize, int[] cmdLength);
  
  /**
   * distance is an int like lines in the reverse-feed-lines variant, so the Java type itself sets
   * no limit.
   */
  public native int hprt_cmd_print_and_reverse_feed_wrap(int printerModel, int distance, byte[] cmdBuffer, int cmdBufferSize, int[] cmdLength);

  /**
   * barcodeType is an int, while most other type and mode selectors in this class are bytes; data
   * and dataSize follow the same unchecked pairing as the other data-carrying methods.
   */
  public native int hprt_cmd_print_bar_code_wrap(int printerModel, int barcodeType, byte[] data, int dataSize, byte[] cmdBuffer, int cmdBufferSize, int[] cmdLength);

  public native int hprt_cmd_print_data_in_page_mode_wrap(int printerModel, byte[] cmdBuffer, int cmdBufferSize, int[] cmdLength);

  public native int hprt_cmd_print_downloaded_bit_image_wrap(int printerModel, byte mode, byte[] cmdBuffer, int cmdBufferSize, int[] cmdLength);

  /**
   * Unlike the other image methods, imageData has no separate size argument: mode, widthBytes and
   * height are the only values passed with it.
   */
  public native int hprt_cmd_print_raster_bit_image_wrap(int printerModel, int mode, int widthBytes, int height, byte[] imageData, byte[] cmdBuffer, int cmdBufferSize, int[] cmdLength);

  /**
   * Takes the same mode, widthBytes and height as hprt_cmd_print_raster_bit_image_wrap but no
   * image array, so only those three values reach the native side.
   */
  public native int hprt_cmd_print_raster_img_cmd_header_wrap(int printerModel, int mode, int widthBytes, int height, byte[] cmdBuffer, int cmdBufferSize, int[] cmdLength);

  public native int hprt_cmd_print_the_graphics_data_in_the_print_buffer_gmode_wrap(int printerModel, byte[] cmdBuffer, int cmdBufferSize, int[] cmdLength);

  public native int hprt_cmd_print_the_specified_NV_graphics_data_gmode_wrap(int printerModel, byte keyCode1, byte keyCode2, byte horizontalScale, byte verticalScale, byte[] cmdBuffer, int cmdBufferSize, int[] cmdLength);

  public native int hprt_cmd_print_the_specified_downloaded_graphics_data_gmode_wrap(int printerModel, byte keyCode1, byte keyCode2, byte horizontalScale, byte verticalScale, byte[] cmdBuffer, int cmdBufferSize, int[] cmdLength);

  public native int hprt_cmd_qr_print_the_symbol_data_in_the_symbol_storage_area_wrap(int printerModel, byte[] cmdBuffer, int cmdBufferSize, int[] cmdLength);

  /**
   * Passes data together with moduleSize and errorCorrectionLevel in one call, whereas the
   * separate QR declarations below each take only one of these settings.
   */
  public native int hprt_cmd_qr_print_the_symbol_data_mpt_wrap(int printerModel, byte[] data, int dataSize, byte moduleSize, byte errorCorrectionLevel, byte[] cmdBuffer, int cmdBufferSize, int[] cmdLength);

  public native int hprt_cmd_qr_select_the_error_correction_level_wrap(int printerModel, byte level, byte[] cmdBuffer, int cmdBufferSize, int[] cmdLength);

  public native int hprt_cmd_qr_select_the_model_wrap(int printerModel, byte model, byte[] cmdBuffer, int cmdBufferSize, int[] cmdLength);

  public native int hprt_cmd_qr_set_the_size_of_module_wrap(int printerModel, byte moduleSize, byte[] cmdBuffer, int cmdBufferSize, int[] cmdLength);

  /**
   * Same data/dataSize pairing as the PDF417 store method; dataSize is not checked against
   * data.length in Java.
   */
  public native int hprt_cmd_qr_store_the_data_in_the_symbol_storage_area_wrap(int printerModel, byte[] data, int dataSize, byte[] cmdBuffer, int cmdBufferSize, int[] cmdLength);

  public native int hprt_cmd_qr_transmit_the_size_information_of_the_symbol_data_in_the_symbol_storage_area_wrap(int printerModel, byte[] cmdBuffer, int cmdBufferSize, int[] cmdLength);

  /**
   * startAddress and byteCount are both ints, so Java puts no bound on either, and their sum can
   * exceed any memory range without a Java-side error.
   */
  public native int hprt_cmd_read_from_nv_user_memory_wrap(int printerModel, int startAddress, int byteCount, byte[] cmdBuffer, int cmdBufferSize, int[] cmdLength);

  public native int hprt_cmd_return_home_wrap(int printerModel, byte[] cmdBuffer, int cmdBufferSize, int[] cmdLength);

  public native int hprt_cmd_select_an_international_character_set_wrap(int printerModel, byte characterSet, byte[] cmdBuffer, int cmdBufferSize, int[] cmdLength);

  /**
   * dotCount and imageDataSize are separate ints, and nothing in Java ties either one to
   * imageData.length or to the other.
   */
  public native int hprt_cmd_select_bit_image_mode_wrap(int printerModel, byte mode, int dotCount, byte[] imageData, int imageDataSize, byte[] cmdBuffer, int cmdBufferSize, int[] cmdLength);

  public native int hprt_cmd_select_character_code_table_wrap(int printerModel, byte codePage, byte[] cmdBuffer, int cmdBufferSize, int[] cmdLength);

  public native int hprt_cmd_select_character_font_wrap(int printerModel, byte font, byte[] cmdBuffer, int cmdBufferSize, int[] cmdLength);

  public native int hprt_cmd_select_character_size_wrap(int printerModel, byte size, byte[] cmdBuffer, int cmdBufferSize, int[] cmdLength);

  public native int hprt_cmd_select_cut_mode_and_cut_paper_wrap(int printerModel, byte mode, byte[] cmdBuffer, int cmdBufferSize, int[] cmdLength);

  public native int hprt_cmd_select_default_line_spacing_wrap(int printerModel, byte[] cmdBuffer, int cmdBufferSize, int[] cmdLength);

  public native int hprt_cmd_select_font_HRI_characters_wrap(int printerModel, byte font, byte[] cmdBuffer, int cmdBufferSize, int[] cmdLength);

  public native int hprt_cmd_select_justification_wrap(int printerModel, byte justification, byte[] cmdBuffer, int cmdBufferSize, int[] cmdLength);

  public native int hprt_cmd_select_kanji_character_mode_wrap(int printerModel, byte[] cmdBuffer, int cmdBufferSize, int[] cmdLength);

  public native int hprt_cmd_select_page_mode_wrap(int printerModel, byte[] cmdBuffer, int cmdBufferSize, int[] cmdLength);

  public native int hprt_cmd_select_peripheral_device_wrap(int printerModel, byte device, byte[] cmdBuffer, int cmdBufferSize, int[] cmdLength);

  public native int hprt_cmd_select_print_direction_in_page_mode_wrap(int printerModel, byte direction, byte[] cmdBuffer, int cmdBufferSize, int[] cmdLength);

  public native int hprt_cmd_select_print_modes_wrap(int printerModel, byte modes, byte[] cmdBuffer, int cmdBufferSize, int[] cmdLength);

  public native int hprt_cmd_select_print_position_HRI_characters_wrap(int printerModel, byte position, byte[] cmdBuffer, int cmdBufferSize, int[] cmdLength);

  public native int hprt_cmd_select_standard_mode_wrap(int printerModel, byte[] cmdBuffer, int cmdBufferSize, int[] cmdLength);

  public native int hprt_cmd_select_the_number_of_parts_for_the_thermal_head_energizing_wrap(int printerModel, byte parts, byte[] cmdBuffer, int cmdBufferSize, int[] cmdLength);

  public native int hprt_cmd_select_the_print_control_mode_wrap(int printerModel, byte mode, byte[] cmdBuffer, int cmdBufferSize, int[] cmdLength);

  public native int hprt_cmd_select_the_print_density_wrap(int printerModel, byte density, byte[] cmdBuffer, int cmdBufferSize, int[] cmdLength);

  public native int hprt_cmd_select_the_print_speed_wrap(int printerModel, byte speed, byte[] cmdBuffer, int cmdBufferSize, int[] cmdLength);

  public native int hprt_cmd_select_unidirectional_print_mode_wrap(int printerModel, byte enable, byte[] cmdBuffer, int cmdBufferSize, int[] cmdLength);

  public native int hprt_cmd_selecting_mode_of_operate_smart_card_wrap(int printerModel, byte mode, byte[] cmdBuffer, int cmdBufferSize, int[] cmdLength);

  public native int hprt_cmd_selecting_mode_of_reading_smart_card_wrap(int printerModel, byte[] cmdBuffer, int cmdBufferSize, int[] cmdLength);

  public native int hprt_cmd_send_real_time_request_to_printer_wrap(int printerModel, byte request, byte[] cmdBuffer, int cmdBufferSize, int[] cmdLength);

  public native int hprt_cmd_set_123track_card_reader_mode_wrap(int printerModel, byte[] cmdBuffer, int cmdBufferSize, int[] cmdLength);

  public native int hprt_cmd_set_1_2track_card_reader_mode_wrap(int printerModel, byte[] cmdBuffer, int cmdBufferSize, int[] cmdLength);

  public native int hprt_cmd_set_1track_card_reader_mode_wrap(int printerModel, byte[] cmdBuffer, int cmdBufferSize, int[] cmdLength);

  public native int hprt_cmd_set_2track_card_reader_mode_wrap(int printerModel, byte[] cmdBuffer, int cmdBufferSize, int[] cmdLength);

  public native int hprt_cmd_set_3track_card_reader_mode_wrap(int printerModel, byte[] cmdBuffer, int cmdBufferSize, int[] cmdLength);

  /**
   * position is an int, so values past 255 pass Java's type check; any split into bytes or range
   * limit is up to the native side.
   */
  public native int hprt_cmd_set_absolute_print_position_wrap(int printerModel, int position, byte[] cmdBuffer, int cmdBufferSize, int[] cmdLength);

  public native int hprt_cmd_set_absolute_vertical_print_position_in_page_mode_wrap(int printerModel, int position, byte[] cmdBuffer, int cmdBufferSize, int[] cmdLength);

  public native int hprt_cmd_set_bar_code_height_wrap(int printerModel, byte height, byte[] cmdBuffer, int cmdBufferSize, int[] cmdLength);

  public native int hprt_cmd_set_bar_code_width_wrap(int printerModel, byte width, byte[] cmdBuffer, int cmdBufferSize, int[] cmdLength);

  /**
   * nameLength is a byte, so names longer than 127 bytes need a cast and read as negative in Java,
   * and it is not compared with name.length.
   */
  public native int hprt_cmd_set_bt_name_wrap(int printerModel, byte[] name, byte nameLength, byte[] cmdBuffer, int cmdBufferSize, int[] cmdLength);

  /**
   * Both units are signed bytes, so a value of 200 has to be written as (byte) 200, which Java
   * shows as -56.
   */
  public native int hprt_cmd_set_horizontal_and_vertical_motion_units_wrap(int printerModel, byte horizontalUnit, byte verticalUnit, byte[] cmdBuffer, int cmdBufferSize, int[] cmdLength);

  public native int hprt_cmd_set_left_margin_wrap(int printerModel, int margin, byte[] cmdBuffer, int cmdBufferSize, int[] cmdLength);
  
  public native int hprt_cmd_set_line_spacing_wrap(int printerModel, byte spacing, byte[] cmdBuffer, int cmdBufferSize, int[] cmdLength);

  /**
   * x, y, width and height are all ints with no Java-side range or sign checks, so a negative
   * offset reaches native code unchanged.
   */
  public native int hprt_cmd_set_print_area_in_page_mode_wrap(int printerModel, int x, int y, int width, int height, byte[] cmdBuffer, int cmdBufferSize, int[] cmdLength);

  public native int hprt_cmd_set_print_area_width_wrap(int printerModel, int width, byte[] cmdBuffer, int cmdBufferSize, int[] cmdLength);

  public native int hprt_cmd_set_relative_print_position_wrap(int printerModel, int offset, byte[] cmdBuffer, int cmdBufferSize, int[] cmdLength);

  public native int hprt_cmd_set_relative_vertical_print_position_in_page_mode_wrap(int printerModel, int offset, byte[] cmdBuffer, int cmdBufferSize, int[] cmdLength);

  public native int hprt_cmd_set_right_side_character_spacing_wrap(int printerModel, byte spacing, byte[] cmdBuffer, int cmdBufferSize, int[] cmdLength);

  public native int hprt_cmd_set_the_reference_dot_density_for_graphics_gmode_wrap(int printerModel, byte density, byte[] cmdBuffer, int cmdBufferSize, int[] cmdLength);

  /**
   * length is a byte here and in the read-record method below, so a length above 127 has to be
   * cast.
   */
  public native int hprt_cmd_smart_card_get_response_wrap(int printerModel, byte length, byte[] cmdBuffer, int cmdBufferSize, int[] cmdLength);

  public native int hprt_cmd_smart_card_read_record_wrap(int printerModel, byte recordNumber, byte referenceControl, byte length, byte[] cmdBuffer, int cmdBufferSize, int[] cmdLength);

  /**
   * fileIdLength is an int, unlike the byte lengths of the other smart-card declarations, and it
   * is not checked against fileId.length.
   */
  public native int hprt_cmd_smart_card_select_file_wrap(int printerModel, byte[] fileId, int fileIdLength, byte[] cmdBuffer, int cmdBufferSize, int[] cmdLength);

  public native int hprt_cmd_start_macro_definition_wrap(int printerModel, byte[] cmdBuffer, int cmdBufferSize, int[] cmdLength);

  /**
   * The raster variant below has the identical parameter list, so the compiler cannot tell a
   * column call from a raster call.
   */
  public native int hprt_cmd_store_the_graphics_data_in_the_print_buffer_column_gmode_wrap(int printerModel, byte horizontalScale, byte verticalScale, int width, int height, byte[] imageData, int imageDataSize, byte[] cmdBuffer, int cmdBufferSize, int[] cmdLength);

  public native int hprt_cmd_store_the_graphics_data_in_the_print_buffer_raster_gmode_wrap(int printerModel, byte horizontalScale, byte verticalScale, int width, int height, byte[] imageData, int imageDataSize, byte[] cmdBuffer, int cmdBufferSize, int[] cmdLength);

  public native int hprt_cmd_transmit_paper_sensor_status_wrap(int printerModel, byte[] cmdBuffer, int cmdBufferSize, int[] cmdLength);

  public native int hprt_cmd_transmit_peripheral_device_status_wrap(int printerModel, byte[] cmdBuffer, int cmdBufferSize, int[] cmdLength);

  public native int hprt_cmd_transmit_printer_id_wrap(int printerModel, byte idType, byte[] cmdBuffer, int cmdBufferSize, int[] cmdLength);

  public native int hprt_cmd_transmit_printer_version_wrap(int printerModel, byte[] cmdBuffer, int cmdBufferSize, int[] cmdLength);

  public native int hprt_cmd_transmit_real_time_status_wrap(int printerModel, byte statusType, byte[] cmdBuffer, int cmdBufferSize, int[] cmdLength);

  public native int hprt_cmd_transmit_specified_status_in_real_time_wrap(int printerModel, byte statusType, byte[] cmdBuffer, int cmdBufferSize, int[] cmdLength);

  /**
   * statusType is an int here, while the two real-time status declarations above take a byte, so
   * the same number needs a cast only there.
   */
  public native int hprt_cmd_transmit_status_wrap(int printerModel, int statusType, byte[] cmdBuffer, int cmdBufferSize, int[] cmdLength);

  public native int hprt_cmd_transmit_the_NV_graphics_memory_capacity_gmode_wrap(int printerModel, byte[] cmdBuffer, int cmdBufferSize, int[] cmdLength);

  public native int hprt_cmd_transmit_the_key_code_list_for_defined_NV_graphics_gmode_wrap(int printerModel, byte[] cmdBuffer, int cmdBufferSize, int[] cmdLength);

  public native int hprt_cmd_transmit_the_key_code_list_for_defined_download_graphics_gmode_wrap(int printerModel, byte[] cmdBuffer, int cmdBufferSize, int[] cmdLength);

  public native int hprt_cmd_transmit_the_remaining_capacity_of_the_NV_graphics_memory_gmode_wrap(int printerModel, byte[] cmdBuffer, int cmdBufferSize, int[] cmdLength);

  public native int hprt_cmd_transmit_the_remaining_capacity_of_the_download_graphics_memory_gmode_wrap(int printerModel, byte[] cmdBuffer, int cmdBufferSize, int[] cmdLength);

  public native int hprt_cmd_turn90_clockwise_rotation_mode_on_off_wrap(int printerModel, byte enable, byte[] cmdBuffer, int cmdBufferSize, int[] cmdLength);

  public native int hprt_cmd_turn_double_strike_mode_on_off_wrap(int printerModel, byte enable, byte[] cmdBuffer, int cmdBufferSize, int[] cmdLength);

  public native int hprt_cmd_turn_emphasized_mode_on_off_wrap(int printerModel, byte enable, byte[] cmdBuffer, int cmdBufferSize, int[] cmdLength);

  public native int hprt_cmd_turn_smoothing_mode_on_off_wrap(int printerModel, byte enable, byte[] cmdBuffer, int cmdBufferSize, int[] cmdLength);

  public native int hprt_cmd_turn_underline_mode_on_off_wrap(int printerModel, byte mode, byte[] cmdBuffer, int cmdBufferSize, int[] cmdLength);

  public native int hprt_cmd_turn_upside_down_print_mode_on_off_wrap(int printerModel, byte enable, byte[] cmdBuffer, int cmdBufferSize, int[] cmdLength);

  public native int hprt_cmd_turn_white_black_reverse_print_mode_on_off_wrap(int printerModel, byte enable, byte[] cmdBuffer, int cmdBufferSize, int[] cmdLength);

  /**
   * Carries both byteCount and dataSize for the same data array; Java checks neither that they
   * agree nor that dataSize fits within data.length.
   */
  public native int hprt_cmd_write_to_nv_user_memory_wrap(int printerModel, int startAddress, int byteCount, byte[] data, int dataSize, byte[] cmdBuffer, int cmdBufferSize, int[] cmdLength);
}
